/*
 * Adds one ad to a container: showAd inflates an item layout, binds it with the stored listener if
 * it is an AlvaLixItemView, and adds it, at most once per controller.
 */
package app.alvalix.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util2.SystemUtils;

import com.mobile.indiapp.R;
import com.mobile.indiapp.biz.ownad.OwnAdBean;

public class AlvaLixViewController {
    public Context context;
    public ViewGroup container;
    public LayoutInflater inflater;
    public AlvaLixListener listener;
    public boolean shown = false;

    public AlvaLixViewController(Context context, ViewGroup container, AlvaLixListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.container = container;
        this.context = context;
        this.listener = listener;
    }

    /**获取view*/
    public View inflateView() {
        return inflater.inflate(R.layout.layout_own_ad_recycleview_item, container, false);
    }

    /**展示广告*/
    public boolean showAd(OwnAdBean data) {
        // Rejects null data or container, a context for which SystemUtils.isActivityAlive returns
        // false, and any call after a successful show.
        if (data == null || container == null || !SystemUtils.isActivityAlive(context) || shown) {
            return false;
        }

        container.setVisibility(View.VISIBLE);
        View view = inflateView();
        // A root view that is not an AlvaLixItemView is dropped, and shown stays false.
        if (AlvaLixItemView.class.isInstance(view)) {
            AlvaLixItemView itemView = (AlvaLixItemView) view;
            itemView.bind(data, listener);
            container.addView(view);
            shown = true;
            return true;
        } else {
            return false;
        }
    }
}
