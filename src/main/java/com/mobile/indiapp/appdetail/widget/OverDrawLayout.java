/*
 * FrameLayout that lets registered listeners draw on top of its children and receive its attach,
 * detach and layout-change events. Listeners are kept in insertion order and called in that order
 * for every event.
 */
package com.mobile.indiapp.appdetail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.List;

public class OverDrawLayout extends FrameLayout {
    /**
     * Iterated directly in each callback, so a listener that adds a listener from inside a
     * callback makes the iterator throw ConcurrentModificationException.
     */
    public List<OverDrawListener> listeners = new LinkedList<>();

    public interface OverDrawListener {
        void onLayoutChanged(int left, int top, int right, int bottom);

        void onDraw(Canvas canvas);

        void onDetach(OverDrawLayout layout);

        void onAttach(OverDrawLayout layout);
    }

    public OverDrawLayout(Context context) {
        super(context);
    }

    public OverDrawLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverDrawLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOverDraw(OverDrawListener listener) {
        listeners.add(listener);
        // Redraws so the new listener paints at once; a listener added after attach does not
        // receive onAttach.
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children draw first and listeners after, so listener drawing lands above every child.
        super.dispatchDraw(canvas);
        for (OverDrawListener listener : listeners) {
            listener.onDraw(canvas);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (OverDrawListener listener : listeners) {
            listener.onAttach(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (OverDrawListener listener : listeners) {
            listener.onDetach(this);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Forwards only when size or position changed; the coordinates are relative to the parent.
        if (changed) {
            for (OverDrawListener listener : listeners) {
                listener.onLayoutChanged(left, top, right, bottom);
            }
        }
    }
}
