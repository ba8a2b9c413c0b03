package com.mobile.indiapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.ui.widget.ResultListener;

/**
 * RecyclerView that reports its scroll: scroll-state listeners get each state change (true while
 * settling), the scroll callbacks get the summed vertical offset and whether a finger is down.
 */
public class ObservableRecyclerView extends RecyclerView {
    public final List<ResultListener> scrollStateListeners = new ArrayList<>();
    public ResultListener scrollViewCallbacks;
    public int currentScrollY;
    public boolean dragging;

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addScrollStateListener(ResultListener listener) {
        scrollStateListeners.add(listener);
    }

    public void setScrollViewCallbacks(ResultListener callbacks) {
        scrollViewCallbacks = callbacks;
    }

    /**
     * Sets the offset the next scroll steps are added to, e.g. 0 after jumping back to the top.
     */
    public void setCurrentScrollY(int scrollY) {
        currentScrollY = scrollY;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        for (ResultListener listener : new ArrayList<>(scrollStateListeners)) {
            listener.onStateChanged(state, state == SCROLL_STATE_SETTLING);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        currentScrollY = Math.max(0, currentScrollY + dy);
        onScrollChanged(0, currentScrollY, 0, currentScrollY - dy);
    }

    /**
     * Passes the current offset to the scroll callbacks.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewCallbacks != null) {
            scrollViewCallbacks.onStateChanged(currentScrollY, dragging);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            dragging = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return super.onTouchEvent(e);
    }
}
