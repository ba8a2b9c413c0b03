/*
 * Shows a list of choices from an adapter in a popup beside an anchor view, and reports which row
 * was tapped. The constructor makes the popup focusable and dismissible by outside touches, then
 * finds the ListView inside the content view. setAdapter must be called before showAtAnchor,
 * because showAtAnchor sizes the popup from the adapter's item count. Tapping a row dismisses the
 * popup first and then passes the row position to the listener, if one has been set.
 */
package app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.util2.SystemUtils;

import com.mobile.indiapp.R;

public class ItemPopupWindow extends PopupWindow {

    public Context context;

    public ListView listView;

    public interface ItemSelectListener {
        void onItemSelected(int pos);
    }

    public ItemSelectListener listener;

    public ItemPopupWindow(Context context) {
        this(context, LayoutInflater.from(context).inflate(R.layout.layout_popup_list, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public ItemPopupWindow(Context context, View contentView, int width, int height) {
        super(contentView, width, height);
        contentView.setFocusable(true);

        this.context = context;

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // Some platform versions need a non-null background before a touch outside the popup will
        // dismiss it.
        setBackgroundDrawable(this.context.getResources().getDrawable(android.R.color.transparent));

        setupListView();
    }

    /**
     * This runs from the constructor, so the content view must contain a ListView with the id
     * list.
     */
    public final void setupListView() {
        listView = getContentView().findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
    }


    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void showAtAnchor(View anchor) {
        // Returns without showing the popup when the activity is not alive. The context is cast to
        // Activity below, so the popup must be created with an Activity context.
        if (!SystemUtils.isActivityAlive(context)) {
            return;
        }
        int count = listView.getAdapter().getCount();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        // Height is estimated from the fixed row height rather than measured; for example, 4 rows
        // of 48px give 192px. Width adds the right margin so the popup ends flush with the
        // screen's right edge.
        int popupHeight = count * context.getResources().getDimensionPixelSize(R.dimen.popup_item_height);
        int popupWidth = context.getResources().getDimensionPixelSize(R.dimen.popup_item_width) +
                context.getResources().getDimensionPixelSize(R.dimen.popup_item_margin_right);
        int anchorHeight = anchor.getHeight();

        // Example: with a screen height of 1920, an anchor at y=1700 that is 90px tall, and a
        // popup 192px tall, 1700+192+90=1982 exceeds 1920. The popup therefore opens above the
        // anchor at 1700-192+30=1538. Otherwise it opens two thirds of the way down the anchor; an
        // anchor at y=400 gives 460.
        if (location[1] + popupHeight + anchorHeight > screenHeight) {
            showAtLocation(anchor, Gravity.NO_GRAVITY, screenWidth - popupWidth,
                    location[1] - popupHeight + (anchorHeight / 3));
        } else {
            showAtLocation(anchor, Gravity.NO_GRAVITY, screenWidth - popupWidth,
                    location[1] + (anchorHeight * 2 / 3));
        }

    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

}
