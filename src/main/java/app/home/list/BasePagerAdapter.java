/*
 * Base for a ViewPager adapter that pages through a list without end. A non-empty list reports
 * `Integer.MAX_VALUE` pages, and `instantiateItem` maps each page position onto the list with a
 * modulo. Subclasses supply `createView` and `bindView`; this class adds each created view to the
 * container, binds it, and wires clicks to the listener with the reduced index.
 */
package app.home.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.ui.scale.ScaledPagerAdapter;

import com.mobile.indiapp.track.TrackInfo;

import java.util.List;

public abstract class BasePagerAdapter<T> extends ScaledPagerAdapter {
    public List<T> items;
    public OnItemClickListener2<T> listener;
    public float scale;

    public View currentView;
    public TrackInfo trackInfo;

    public BasePagerAdapter(Context context, TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    public interface OnItemClickListener2<T> {
        void onItemClick(View view, int position, T item);
    }

    /**
     * Endless paging: any non-empty list reports an unbounded count.
     */
    @Override
    public int getCount() {
        return items == null || items.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the page view itself, as `instantiateItem` returns it.
        return view == object;
    }

    public T getItem(int position) {
        // A position past the end wraps to item 0. `items` must already be set, or this throws.
        if (position >= items.size()) {
            position = 0;
        }
        return items.get(position);
    }

    @Override
    public void destroyItem(final ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public abstract View createView(int position, ViewGroup container);

    public abstract void bindView(View view, T item, int position);

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final View view = createView(position, container);
        // Holds the most recently instantiated view, which the pager may have created as an
        // off-screen neighbour and not the page on screen.
        currentView = view;
        int index;
        view.setClickable(true);
        if (items == null || items.size() == 0) {
            index = position;
        } else {
            // With 3 items, page 7 maps to index 1.
            index = position % items.size();
        }
        if (items != null) {
            // `bindView` gets the item for the reduced index together with the raw pager position.
            bindView(view, getItem(index), position);
        }
        final int itemIndex = index;
        // The listener receives the reduced index, so clicks on page 7 and page 1 of a 3-item list
        // both report index 1.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && getItem(itemIndex) != null) {
                    listener.onItemClick(v, itemIndex, getItem(itemIndex));
                }
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * Null is ignored. No change notification is sent here, so callers must refresh the pager
     * themselves.
     */
    public void setItems(List<T> items) {
        if (items == null) {
            return;
        }
        this.items = items;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOnItemClickListener(OnItemClickListener2<T> listener) {
        this.listener = listener;
    }

    public int getSize() {
        return items == null ? 0 : items.size();
    }
}
