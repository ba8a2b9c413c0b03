/*
 * Base adapter for BaseListFragment. It holds the item list and the raw result (params), and
 * subclasses can offer an empty-state header through getEmptyView.
 */
package app.list;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.util.List;

public abstract class RecyclerDataAdapter<A, B> extends RecyclerView.Adapter {
    public Context context;
    public RequestManager requestManager;
    public List<B> items;
    public A params;

    public RecyclerDataAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    public void setItems(List<B> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Counts zero until setItems has been given a list.
        return items != null ? items.size() : 0;
    }

    public View getEmptyView() {
        // Returning null means BaseListFragment adds no empty-state header.
        return null;
    }

    /**
     * Empties the list in place and redraws.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public void setParams(A params) {
        this.params = params;
    }

}
