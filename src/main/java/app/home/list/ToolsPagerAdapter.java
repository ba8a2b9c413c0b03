/*
 * Provides a two-page ViewPager: page 0 is a clean layout wired to the given state listener, and
 * page 1 is a storage layout. Each page's view is both added to the container and returned as its
 * key. release drops the listener and detaches the clean layout's listener when the host is done.
 */
package app.home.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.widget.ToolsCleanLayout;
import com.mobile.indiapp.widget.ToolsStorageLayout;

public class ToolsPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    /**
     * Clean layout from the last instantiateItem at position 0, kept so release can detach its
     * listener.
     */
    private ToolsCleanLayout cleanLayout;
    private ToolsCleanLayout.OnStateChangeListener listener;

    public ToolsPagerAdapter(ToolsCleanLayout.OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // Only positions 0 and 1 create a view, matching the count of 2.
        if (position == 0) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.tools_clean_view, container, false);
            cleanLayout = (ToolsCleanLayout) view;
            cleanLayout.setStateListener(listener);
        } else if (position == 1) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.tools_storage_view, container, false);
            ToolsStorageLayout storageLayout = (ToolsStorageLayout) view;
        }

        // The view added to the container is also the returned key. The identity check in isViewFromObject(View,
        // Object) relies on this.
        container.addView(view);

        return view;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added and returned as the key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void release() {
        if (listener != null) {
            listener = null;
        }

        // cleanLayout itself is kept, so a second release call simply repeats clearStateListener.
        if (cleanLayout != null) {
            cleanLayout.clearStateListener();
        }
    }

}
