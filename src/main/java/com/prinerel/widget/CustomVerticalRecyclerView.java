/*
 * Vertical list that keeps its parent from intercepting touches unless the gesture turns out
 * mostly sideways. Down records the start point and blocks interception; a move that stays within
 * twice the touch slop vertically but passes one slop horizontally lets the parent intercept; up
 * or cancel lets it too. Events then go through normal RecyclerView dispatch.
 */
package com.prinerel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class CustomVerticalRecyclerView extends RecyclerView {
    public int downX;
    public int downY;
    public int touchSlop;


    public CustomVerticalRecyclerView(Context context) {
        super(context);
        // Slop is the system's minimum distance in pixels before a touch counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    public CustomVerticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomVerticalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                Log.e("motion_event", "down   x==y  " + downX + " ==== " + downY);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("motion_event", "move   x==y  " + downX + " ==== " + downY);
                int moveY = (int) event.getY();
                int moveX = (int) event.getX();
                // Example with slop 8: down at (100,200), move to (115,205) gives dy 5 under 16
                // and dx 15 over 8, so the parent may take it; a move to (115,230) stays blocked.
                // Once released, no later move blocks again, since only down sets the block.
                if (Math.abs(moveY - downY) < touchSlop * 2 && (Math.abs(moveX - downX) > touchSlop)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                Log.e("motion_event", "up   x==y  " + downX + " ==== " + downY);
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
