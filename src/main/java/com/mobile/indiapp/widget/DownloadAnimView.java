/*
 * Draws a drawable centered in this view at a zoom factor `scale`, and builds a three-phase
 * animation around it. In the first phase the drawable shrinks from `offset / size` through 0.5
 * down to 1 while it fades in. In the second it moves along a curved path while shrinking and
 * fading out. In the third another view pulses and then rotates. The listeners write `scale`, the
 * drawable's alpha and its bounds, then call `invalidate()` so that `onDraw` repaints from that
 * shared state. The caller must start the `Animator` that `buildAnimator` returns.
 */
package com.mobile.indiapp.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import app.util2.DisplayUtil;

public class DownloadAnimView extends View {

    public Drawable drawable;

    public float scale = 1f;
    /**
     * Edge length of the drawable while it animates, in pixels. It is also the denominator of the
     * starting scale.
     */
    public final int size = DisplayUtil.dpToPx(60.0F);

    public ValueAnimator animator;
    /**
     * Screen width in pixels, so the first keyframe is screenWidth / size. For example, a 1080px
     * screen and a 180px size (60dp at density 3) make the drawable start six times larger.
     */
    public int offset = DisplayUtil.getScreenWidth(getContext());

    public DownloadAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayUtil.getScreenHeight(getContext());
    }

    public DownloadAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayUtil.getScreenHeight(getContext());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DownloadAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        DisplayUtil.getScreenHeight(getContext());
    }

    public DownloadAnimView(Context context) {
        super(context);
        DisplayUtil.getScreenHeight(getContext());
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawable != null) {
            canvas.save();
            // Moves the origin to the view center. Drawable bounds are read relative to it, so
            // bounds of (-half, -half, half, half) center the drawable, and scaling grows it
            // outward from that center.
            canvas.translate(getWidth() / 2.0f, getHeight() / 2.0f);
            canvas.scale(scale, scale);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    public void setDrawable(Drawable drawable) {
        if(drawable != null) {
            // Intrinsic bounds from (0, 0) put the drawable's top-left corner at the view center
            // until `buildAnimator` recenters it.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            setClickable(true);
        } else {
            // Clearing the drawable stops any stored animation; the listeners also null-check the
            // drawable on every frame.
            cancelAnimator();
        }
        this.drawable = drawable;
    }

    public final void cancelAnimator() {
        if(animator != null) {
            // `isStarted()` also covers an animator that is still waiting out a start delay and is
            // not yet running.
            if(animator.isRunning() || animator.isStarted()) {
                animator.cancel();
            }
            this.animator = null;
        }
    }

    public Animator buildAnimator(View animatedView) {
        // Returns null when there is nothing to draw, so callers must check the result before
        // starting it.
        if (drawable == null) {
            return null;
        }

        // Resets the zoom so a stale value from an earlier run is not drawn before the first
        // frame.
        scale = 1f;

        final int halfWidth = size / 2;
        final int halfHeight = size / 2;
        drawable.setBounds(-halfWidth, - halfHeight, halfWidth, halfHeight);


        int btnSize = DisplayUtil.dpToPx(30.0F);

        // Half the difference between the 60dp size and the 30dp target, which is 15dp. The move
        // phase trims this from each side so the drawable ends 30dp square.
        final int offsetX = ((size - btnSize) / 2);


        // Three keyframes over 500ms; the last one, 1, leaves the second phase drawing at true
        // pixel size.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(offset * 1.0f / size, 0.5f, 1f);

        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation){
                scale = (Float)animation.getAnimatedValue();
                invalidate();
            }
        });
        scaleAnim.setDuration(500);

        ValueAnimator fadeInAnim = ValueAnimator.ofFloat(0, 1f);

        fadeInAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation){
                if(drawable != null) {
                    // Maps the 0..1 fraction to the 0..255 alpha range that `Drawable.setAlpha`
                    // takes.
                    drawable.setAlpha((int)((Float)animation.getAnimatedValue() * 255));
                }
            }
        });
        fadeInAnim.setDuration(500);

        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(scaleAnim, fadeInAnim);



        Path path = new Path();
        path.moveTo(0, 0);
        // A quadratic curve from (0,0) to (1,1) with its control point at (0,1). Used as an
        // interpolator, it rises steeply at first and then flattens.
        path.quadTo(0, 1f, 1f, 1f);



        ValueAnimator moveAnim = ValueAnimator.ofFloat(0, 1f);
        final Interpolator interpolator = PathInterpolatorCompat.create(path);

        // Horizontal distance the drawable's center travels: half the view width minus 27dp.
        final int centerX = getWidth() / 2 - DisplayUtil.dpToPx(27.0F);

        // Upward distance the center travels: half the view height, less the status bar height and
        // 15dp.
        final int offsetY = (getHeight() / 2) - DisplayUtil.getStatusBarHeight(getContext()) - DisplayUtil.dpToPx(15.0F);

        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation){

                float yCurrent = (Float)animation.getAnimatedValue();

                float xCurrent = interpolator.getInterpolation(yCurrent);


                if(drawable != null) {
                    // Left gains yCurrent*(centerX+offsetX) and right gains
                    // yCurrent*(centerX-offsetX), so the center shifts by yCurrent*centerX and the
                    // width shrinks by 2*yCurrent*offsetX. Vertically, the center rises by
                    // xCurrent*offsetY and the height shrinks the same way. At yCurrent = 1, with
                    // size 60dp and offsetX 15dp, the drawable ends 30dp square.
                    drawable.setBounds((int)(-halfWidth + yCurrent * (centerX + offsetX)), (int)(-halfHeight - xCurrent * offsetY + yCurrent * offsetX),
                            (int)(halfWidth + yCurrent * (centerX - offsetX)), (int)(halfHeight - xCurrent * offsetY  - yCurrent * offsetX));
                    invalidate();
                }

            }
        });
        moveAnim.setDuration(500);



        ValueAnimator fadeOutAnim = ValueAnimator.ofFloat(1f, 0);

        fadeOutAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation){
                if(drawable != null) {
                    drawable.setAlpha((int)((Float)animation.getAnimatedValue() * 255));
                }
            }
        });
        fadeOutAnim.setDuration(500);

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(moveAnim, fadeOutAnim);


        // Works on `animatedView`, not on this view: it swings to 60 degrees and back within
        // 500ms.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(animatedView, "rotation", 0f, 60f, 0f);
        rotate.setDuration(500);


        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(animatedView, "scaleX", 1f, 1.2f, 1f);
        scaleXAnim.setDuration(500);


        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(animatedView, "scaleY", 1f, 1.2f, 1f);
        scaleYAnim.setDuration(500);

        AnimatorSet set3 = new AnimatorSet();
        set3.playTogether(scaleXAnim, scaleYAnim);

        AnimatorSet set4 = new AnimatorSet();
        // The scale pulse runs first and the rotation follows it.
        set4.playSequentially(set3, rotate);

        AnimatorSet animatorSet = new AnimatorSet();
        // The phases run strictly one after another, four 500ms steps for 2000ms in total.
        animatorSet.playSequentially(set1, set2, set4);

        // Cancels any animator still stored in the field before handing back the new set, which
        // the caller then starts.
        cancelAnimator();
        return animatorSet;
    }

}
