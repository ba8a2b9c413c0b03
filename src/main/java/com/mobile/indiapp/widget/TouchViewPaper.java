package com.mobile.indiapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that reports a tap (a touch that does not move past the touch slop) to its click
 * listener, and drops the touch errors zoomable pages can raise while intercepting.
 */
public class TouchViewPaper extends ViewPager {
    public final int touchSlop;
    public float downX;
    public float downY;
    public boolean tap;
    /** False keeps the pages from being swiped; they change only through setCurrentItem. */
    public boolean canScroll = true;

    public TouchViewPaper(Context context) {
        this(context, null);
    }

    public TouchViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    tap = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                tap = false;
                break;
            case MotionEvent.ACTION_UP:
                if (tap && hasOnClickListeners()) {
                    performClick();
                }
                tap = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Multi-touch on a zoomed page can hand ViewPager a pointer index it no longer has.
            return false;
        }
    }
}
