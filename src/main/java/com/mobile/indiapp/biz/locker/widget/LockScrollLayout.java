/*
 * Lets the user drag the layout upward and release it either to slide off the top or to snap back.
 * onInterceptTouchEvent watches each gesture from its down event and takes it over once it becomes
 * a mostly vertical upward drag. onTouchEvent then moves the view with the finger and feeds a
 * VelocityTracker. On release it picks an animation from the distance and the speed. The slide-off
 * animation reports its end through OnLockListener.onUnlock.
 */
package com.mobile.indiapp.biz.locker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewCompat;

import app.util2.LogUtils;

public class LockScrollLayout extends FrameLayout implements ViewPropertyAnimatorListener {

    /**
     * Raw screen Y of the down event. It is set in both handlers because when a child receives the
     * down, only onInterceptTouchEvent sees it.
     */
    public float downY;
    public VelocityTracker velocityTracker;
    public boolean intercepted;
    /**
     * Height from the last measure pass, used as the slide-off distance and for the quarter-height
     * threshold.
     */
    public int viewHeight;
    public int downRawX;
    public int downRawY;
    public OnLockListener lockListener;

    public LockScrollLayout(Context context) {
        this(context, null);
    }

    public LockScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Obtains a tracker lazily because an intercepted gesture reaches onTouchEvent without its
     * down event, so startVelocityTracking never ran for it.
     */
    public final void trackMotion(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

    }

    /**
     * 获取滑动的速率
     */
    public final int getVelocity() {
        // A unit of 1000 gives pixels per second; upward motion is negative.
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            return (int) velocityTracker.getYVelocity();
        }
        return 0;
    }

    public final void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    public final void startVelocityTracking(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Once a gesture is taken over, later moves skip the checks until up or cancel resets the
        // flag.
        if (event.getAction() == MotionEvent.ACTION_MOVE && intercepted == true) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.logVerbose("onInterceptTouchEvent ACTION_DOWN");

                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                downY = event.getRawY();
                intercepted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.logVerbose("onInterceptTouchEvent", "ACTION_MOVE");
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                int dx = Math.abs(x - downRawX);
                int dy = y - downRawY;
                // Only upward motion counts, and it must beat the horizontal distance by more than
                // 10 px: dx 20 with dy -31 intercepts, dy -30 does not.
                if (dy < 0) {
                    int absY = Math.abs(dy);
                    int absX = Math.abs(dx);
                    if (absY > absX + 10) {

                        intercepted = true;
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                LogUtils.logVerbose("onInterceptTouchEvent", "ACTION_UP");
                intercepted = false;
                break;
        }
        return intercepted;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                LogUtils.logVerbose("onTouchEvent ACTION_MOVE");

                trackMotion(event);

                float move = event.getRawY() - downY;
                // Clamped to 0 so the view can never be dragged below its rest position.
                move = Math.min(move, 0);
                // When the finger comes back below the start point, move is 0, and the view is
                // reset to 0 only if it was still above it.
                if (move < 0 || getY() < 0) {
                    clearAnimation();
                    setY(move);
                }
                return true;
            case MotionEvent.ACTION_UP:
                LogUtils.logVerbose("onTouchEvent ACTION_UP");

                float currentY = getY();
                // A release with the view at rest starts no animation, so a plain tap leaves the
                // layout alone.
                if (currentY < 0) {
                    int yVelocity = getVelocity();
                    recycleVelocityTracker();
                    // Either a drag past a quarter of the height or an upward fling faster than
                    // 800 px/s takes the 300 ms branch towards -viewHeight. With
                    // viewHeight 1600, the drag threshold is -400. Anything else takes the 250 ms
                    // branch towards 0.
                    if (currentY < -(viewHeight / 4) || yVelocity < -800) {
                        ViewPropertyAnimatorCompat vp = ViewCompat.animate(this);
                        vp.setDuration(300L);
                        // The listener is attached on this path, so the end of the slide-off
                        // triggers onUnlock.
                        vp.setListener(this);
                        vp.translationY(-viewHeight);
                        vp.start();

                    } else {
                        ViewPropertyAnimatorCompat vp = ViewCompat.animate(this);
                        vp.setDuration(250L);
                        vp.translationY(0f);
                        vp.start();
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                LogUtils.logVerbose("onTouchEvent ACTION_DOWN");

                startVelocityTracking(event);
                downY = event.getRawY();
                return true;
        }

        //如果本身处于隐藏状态 则要直接接手事件
        return getY() <= 0;
    }

    @Override
    public void onAnimationStart(View view) {

    }

    /**
     * Calls onUnlock when an animation that has this layout as its listener finishes.
     */
    @Override
    public void onAnimationEnd(View view) {
        if (lockListener != null) {
            lockListener.onUnlock();
        }
    }

    @Override
    public void onAnimationCancel(View view) {

    }

    public void setOnLockListener(OnLockListener lockListener) {
        this.lockListener = lockListener;
    }

    public interface OnLockListener {
        void onUnlock();
    }
}
