/*
 * Shows an image with a translucent bar that sweeps from top to bottom over and over.
 * startAnimation runs an endlessly repeating 0-to-1 animator; each update stores the fraction in
 * sweep and redraws. onDraw draws the image first and then the bar at that fraction of its travel.
 * The animator field doubles as the running flag: stopAnimation cancels and clears it, onDraw
 * draws no bar while it is null, and detaching from the window stops it.
 */
package com.mobile.indiapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image of the cleaner's scan: while animating, a light bar sweeps down over the image again
 * and again.
 */
public class ScanImageView extends AppCompatImageView {
    private static final long SWEEP_MS = 1200;

    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator animator;
    public float sweep;

    public ScanImageView(Context context) {
        this(context, null);
    }

    public ScanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0x66FFFFFF);
    }

    public void startAnimation() {
        // Stopping first keeps at most one animator alive, so calling start twice does not leave
        // two animators updating sweep.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Redraws even when nothing was running, so a bar left from the last frame disappears at
        // once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        // The bar is a tenth of the height, and its top runs from 0 to height minus bar so it
        // never leaves the view, e.g. height 200 with sweep 0.5 gives a 20 px bar at top 90.
        float barHeight = getHeight() / 10f;
        float top = sweep * (getHeight() - barHeight);
        canvas.drawRect(0, top, getWidth(), top + barHeight, barPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinite animator would otherwise keep calling back into a view that is no longer on
        // screen.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
