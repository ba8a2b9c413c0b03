/*
 * A base adapter for lists whose rows all share one layout; subclasses supply only bindItem. This
 * relies on MultiTypeAdapter's delegate dispatch. If a subclass adds another delegate, the newest
 * delegate that matches decides the view type.
 */
package app.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * 单item的adapter
 */
public abstract class SingleTypeAdapter<T> extends MultiTypeAdapter<T> {

    /**
     * Registers one delegate that accepts every item, so all rows share layoutId and are bound
     * through bindItem.
     */
    public SingleTypeAdapter(Context context, int layoutId, List<T> data) {
        super(context, data);
        LayoutInflater inflater = LayoutInflater.from(context);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Matching every item means this delegate, view type 0, handles every row while it
                // is the only delegate.
                return true;
            }

            @Override
            public void convert(ItemViewHolder holder, T t, int position) {
                bindItem(holder, t, position);
            }
        });
    }

    /**
     * Called for every bind with the item at that position.
     */
    public abstract void bindItem(ItemViewHolder holder, T t, int position);
}
