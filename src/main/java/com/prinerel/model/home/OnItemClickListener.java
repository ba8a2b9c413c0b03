package com.prinerel.model.home;

import android.view.View;

/**
 * Click on one item of a list: the item's view, the item and its position.
 */
public interface OnItemClickListener<T> {
    void onItemClick(View view, T item, int position);
}
