/*
 * Drives a single-selection category list in which each row shows an item name and is styled as
 * either selected or unselected. Selection is held in two fields: selectedPosition restyles rows
 * on bind, and selectedView restyles the previous row on click. A click tells the listener first,
 * then moves the selected styling to the clicked row and records its index. The first time
 * position 0 is bound, the adapter clicks that row itself, so the listener hears of the first item
 * without user input.
 */
package app.home.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sp.hook.ResourceHelper;
import com.prinerel.model.home.OnItemClickListener;
import com.mobile.indiapp.R;
import com.mobile.indiapp.biz.category.bean.CategoryItem;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * 分类栏
 */
public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Starts as an empty list, so getItemCount is 0 until setData.
     */
    public List<? extends CategoryItem> dataList;
    public final OnItemClickListener<CategoryItem> itemClickListener;
    /**
     * Row view that currently has the selected styling. bindSelected restyles it as unselected
     * before taking its place.
     */
    public View selectedView;
    /**
     * Defaults to 0, so the first row is styled as selected on bind even before any click.
     */
    public int selectedPosition;
    /**
     * Makes the automatic first click run once per adapter, not on every rebind of row 0.
     */
    public boolean initialSelectDone;

    public CategoryAdapter(String type, OnItemClickListener<CategoryItem> listener) {
        super();
        this.itemClickListener = listener;
        this.dataList = CollectionsKt.emptyList();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public final void setData(List<? extends CategoryItem> dataList) {
        this.dataList = dataList;
        // Redraws every row. selectedPosition is kept, so the row at the old index stays styled as
        // selected.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.bind(this.dataList.get(position));
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CategoryViewHolder(View itemView) {
            super(itemView);
        }

        public final void bindSelected() {
            // Reverts the previously selected row to the bindUnselected look: label hidden,
            // category_title_selected title colour and category_item_selected_bg background.
            View it = getSelectedView(CategoryAdapter.this);
            if (it != null) {
                ImageView itemView = it.findViewById(R.id.iv_label);
                itemView.setVisibility(View.INVISIBLE);
                ((TextView) it.findViewById(R.id.title)).setTextColor(ResourceHelper.getColor(R.color.category_title_selected));
                it.setBackgroundColor(ResourceHelper.getColor(R.color.category_item_selected_bg));
            }

            // Selected look for this row: category_item_bg background, label visible and
            // category_title_normal title colour.
            this.itemView.setBackgroundColor(ResourceHelper.getColor(R.color.category_item_bg));
            View itemView = this.itemView;
            ImageView labelView = itemView.findViewById(R.id.iv_label);
            labelView.setVisibility(View.VISIBLE);
            ((TextView) itemView.findViewById(R.id.title)).setTextColor(ResourceHelper.getColor(R.color.category_title_normal));
            // Remembers this row so the next selection can revert it.
            setSelectedView(CategoryAdapter.this, this.itemView);
        }

        public final void bindUnselected() {
            View itemView = this.itemView;
            ImageView iv_label = itemView.findViewById(R.id.iv_label);
            iv_label.setVisibility(View.INVISIBLE);
            ((TextView) itemView.findViewById(R.id.title)).setTextColor(ResourceHelper.getColor(R.color.category_title_selected));
            itemView.setBackgroundColor(ResourceHelper.getColor(R.color.category_item_selected_bg));
        }

        public final void bind(final CategoryItem item){
            View itemView = this.itemView;
            TextView title = itemView.findViewById(R.id.title);
            title.setText(item.name);

            // Styling follows whether the holder's current adapter position equals
            // selectedPosition.
            if (getSelectedPosition(CategoryAdapter.this) == getAdapterPosition()) {
                bindSelected();
            } else {
                bindUnselected();
            }

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    int index = getAdapterPosition();
                    // -1 is RecyclerView.NO_POSITION, and clicks at that position are ignored.
                    if (index != -1) {
                        OnItemClickListener listener = getItemClickListener(CategoryAdapter.this);
                        // The listener runs before the restyle and before selectedPosition
                        // changes, so it still sees the old selection state.
                        listener.onItemClick(CategoryViewHolder.this.itemView, item, index);
                        CategoryViewHolder.this.bindSelected();
                        setSelectedPosition(CategoryAdapter.this, index);
                    }

                }
            });

            // 首次绑定时自动选中第一项
            if (!isInitialSelectDone(CategoryAdapter.this)
                    && getAdapterPosition() == 0) {
                // performClick runs the listener set above, so row 0 is reported to the listener
                // and styled as selected.
                itemView.performClick();
                setInitialSelectDone(CategoryAdapter.this, true);
            }
        }
    }


    /**
     * These static accessors let the inner holder read and write the adapter's fields through
     * CategoryAdapter.this.
     */
    public static final OnItemClickListener getItemClickListener(CategoryAdapter adapter) {
        return adapter.itemClickListener;
    }

    public static final boolean isInitialSelectDone(CategoryAdapter owner) {
        return owner.initialSelectDone;
    }

    public static final View getSelectedView(CategoryAdapter owner) {
        return owner.selectedView;
    }

    public static final int getSelectedPosition(CategoryAdapter owner) {
        return owner.selectedPosition;
    }

    public static final void setInitialSelectDone(CategoryAdapter owner, boolean done) {
        owner.initialSelectDone = done;
    }

    public static final void setSelectedView(CategoryAdapter owner, View view) {
        owner.selectedView = view;
    }

    public static final void setSelectedPosition(CategoryAdapter owner, int position) {
        owner.selectedPosition = position;
    }
}
