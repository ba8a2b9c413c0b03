package app.list;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import c.b.a.i_2;

import java.util.List;

/**
 * Item count is 0 while items is null. params holds the raw result last shown.
 */
public abstract class RecyclerDataAdapter<A, B> extends RecyclerView.g_2 {
    public Context context;
    public i_2 requestManager;
    public List<B> items;
    public A params;

    public RecyclerDataAdapter(Context context, i_2 requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    public void setItems(List<B> items) {
        // Keeps the caller's list itself. BaseListFragment later appends to this same list.
        this.items = items;
    }

    @Override
    public int a() {
        return items != null ? items.size() : 0;
    }

    public View getEmptyView() {
        return null;
    }

    public void setParams(A params) {
        this.params = params;
    }

}
