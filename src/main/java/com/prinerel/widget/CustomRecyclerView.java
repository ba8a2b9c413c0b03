/*
 * Horizontal list that decides, per touch gesture, whether its parent may intercept. On down it
 * records the start point and blocks interception; on move it releases the gesture to the parent
 * only when dragging toward an edge this list has already reached, otherwise it keeps blocking; up
 * or cancel releases again. Every event still goes through the normal RecyclerView dispatch
 * afterward.
 */
package com.prinerel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {
    public int downX;
    public int downY;

    public CustomRecyclerView(Context context) {
        super(context);
        ViewConfiguration.get(context).getScaledTouchSlop();

    }


    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The raw action is compared, so extra-finger pointer down and up events, which carry a
        // pointer index, match no case and only reach the default dispatch.
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                Log.e("motion_event", "down   x==y  " + downX + " ==== " + downY);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("motion_event", "move   x==y  " + downX + " ==== " + downY);
                event.getY();
                // Example: downX 100 and moveX 140 on a list already at its start gives +40 with
                // canScrollHorizontally(-1) false, so the parent takes the swipe; the same drag
                // mid-list keeps it blocked.
                int moveX = (int) event.getX();
                // hand the gesture back to the parent when this list cannot scroll further that way
                if (!canScrollHorizontally(-1) && (moveX - downX) > 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if (!canScrollHorizontally(1) && (moveX - downX) < 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.e("motion_event", "up   x==y  " + downX + " ==== " + downY);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
