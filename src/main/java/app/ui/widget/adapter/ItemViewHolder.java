/*
 * Wraps an inflated row layout and caches its child views by id, so repeated binds avoid
 * findViewById. Each setter looks up its view through getView and returns the holder, so calls can
 * be chained.
 */
package app.ui.widget.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用的viewHolder, 缓存子view
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public SparseArray<View> views;
    public View itemView;

    public ItemViewHolder(Context context, View convertView) {
        super(convertView);
        itemView = convertView;
        views = new SparseArray<>();
    }

    public static ItemViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // The row is inflated with the parent's layout params but not attached, because
        // RecyclerView adds item views itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ItemViewHolder holder = new ItemViewHolder(context, itemView);
        return holder;
    }

    public View getConvertView() {
        return itemView;
    }

    /**
     * resId is a string resource, and the view with viewId must be a TextView.
     */
    public ItemViewHolder setTextResource(int viewId, int resId) {
        TextView view = getView(viewId);
        view.setText(resId);
        return this;
    }

    /**
     * A lookup that finds nothing stores null, and a null entry triggers another findViewById on
     * the next call. The cast is unchecked, so a type mismatch throws ClassCastException where the
     * caller assigns the result.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ItemViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ItemViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // False means GONE, not INVISIBLE; use setVisibility for INVISIBLE.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ItemViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    /**
     * 设置监听
     */
    public ItemViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

}
