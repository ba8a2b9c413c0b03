/*
 * Keeps the drawable's position in screen coordinates in currentRect and moves it with a
 * ValueAnimator. On each draw it converts that position to coordinates local to this view. Every
 * animator factory ends in animateTo. The exit variants start from wherever the drawable is now,
 * so an exit begun mid-flight continues from that spot. Callers must start the returned animator
 * themselves.
 */
package com.mobile.indiapp.appdetail.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one drawable at a rect given in screen coordinates and flies it from one rect to another:
 * the icon that moves between a list, the detail header and the screenshot viewer.
 */
public class WaistcoatImageView extends View {
    public Drawable drawable;
    /**
     * Screen-coordinate rect where the drawable is drawn; while it is empty, onDraw draws nothing.
     */
    public final Rect currentRect = new Rect();
    /**
     * Reused buffer for the view's on-screen position, refilled on every draw.
     */
    public final int[] location = new int[2];

    public WaistcoatImageView(Context context) {
        super(context);
    }

    public WaistcoatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    /**
     * An animator (not started) that moves the drawable from one screen rect to another.
     */
    public ValueAnimator animateTo(final Rect from, final Rect to, long duration) {
        // Copies are taken so that later changes the caller makes to from or to do not move the
        // animation.
        final Rect start = new Rect(from);
        final Rect end = new Rect(to);
        // currentRect jumps to the start rect as soon as the animator is built, before start() is
        // called, although no redraw is requested until the first update.
        currentRect.set(start);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // Blends each edge linearly and truncates to int: a left edge going from 100 to
                // 300 at fraction 0.5 gives 200.
                currentRect.set((int) (start.left + (end.left - start.left) * fraction),
                        (int) (start.top + (end.top - start.top) * fraction),
                        (int) (start.right + (end.right - start.right) * fraction),
                        (int) (start.bottom + (end.bottom - start.bottom) * fraction));
                invalidate();
            }
        });
        return animator;
    }

    public ValueAnimator animateFromRect(Rect from, Rect to, long duration) {
        return animateTo(from, to, duration);
    }

    public ValueAnimator createEnterAnimator(Rect from, Rect to, long duration) {
        return animateTo(from, to, duration);
    }

    /**
     * Flies back from where the drawable is now.
     */
    public ValueAnimator animateToRect(Rect to, long duration) {
        return animateTo(new Rect(currentRect), to, duration);
    }

    public ValueAnimator createExitAnimator(Rect to, long duration) {
        return animateToRect(to, duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null || currentRect.isEmpty()) {
            return;
        }
        // The screen position is read on every draw, so the drawable keeps its screen spot even if
        // this view moves. For example, a rect with left 200 in a view at x 50 is drawn starting
        // at 150.
        getLocationOnScreen(location);
        drawable.setBounds(currentRect.left - location[0], currentRect.top - location[1],
                currentRect.right - location[0], currentRect.bottom - location[1]);
        drawable.draw(canvas);
    }
}
