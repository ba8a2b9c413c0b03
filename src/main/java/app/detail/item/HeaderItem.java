package app.detail.item;

import android.view.View;

/**
 * A fixed header row of {@link com.mobile.indiapp.appdetail.widget.PullRecyclerView}: its view, refreshed on each bind.
 */
public interface HeaderItem {

    View getView();

    default void refresh() {
    }

    default void onBind() {
        refresh();
    }
}
