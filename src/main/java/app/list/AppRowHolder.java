/*
 * Lays out three apps in one row. The constructor inflates a three-slot layout and wraps each slot
 * in an AppItemHolder, and bindApps hands one app to each slot in order.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.lifecycle.extensions.R;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;

import java.util.List;

public class AppRowHolder extends RecyclerView.ViewHolder {

    public AppItemHolder firstItem;
    public AppItemHolder secondItem;
    public AppItemHolder thirdItem;

    public AppRowHolder(Context context, RequestManager requestManager) {
        super(LayoutInflater.from(context).inflate(com.mobile.indiapp.R.layout.item_layout_three_app, null));
        firstItem = new AppItemHolder(context, itemView.findViewById(R.id.left), requestManager);
        secondItem = new AppItemHolder(context, itemView.findViewById(com.mobile.indiapp.R.id.middle), requestManager);
        thirdItem = new AppItemHolder(context, itemView.findViewById(R.id.right), requestManager);
    }

    public void bindApps(List<AppDetails> apps, String fromPage, TrackInfo trackInfo) {
        // Binds only a list of exactly three apps; any other size leaves all three slots showing
        // what they held before.
        if (apps == null || apps.size() != 3) {
            return;
        }
        firstItem.bindApp(apps.get(0), fromPage, trackInfo);
        secondItem.bindApp(apps.get(1), fromPage, trackInfo);
        thirdItem.bindApp(apps.get(2), fromPage, trackInfo);
    }

}
