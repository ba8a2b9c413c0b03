package com.mobile.indiapp.biz.musthave;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid of a must-have column. In the compact layout the grid is shown whole inside the scrolling
 * page around it, so it does not scroll itself.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public boolean compactLayout;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setCompactLayout(boolean compactLayout) {
        this.compactLayout = compactLayout;
    }

    @Override
    public boolean canScrollVertically() {
        return !compactLayout && super.canScrollVertically();
    }
}
