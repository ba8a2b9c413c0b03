package com.prinerel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holder of a horizontal special row's list; its row turns loading more off when the special has
 * no further page.
 */
public class HorizontalSmoothRefreshLayout2 extends FrameLayout {

    public boolean disableLoadMore;

    public HorizontalSmoothRefreshLayout2(Context context) {
        super(context);
    }

    public HorizontalSmoothRefreshLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableLoadMore(boolean disableLoadMore) {
        this.disableLoadMore = disableLoadMore;
    }
}
