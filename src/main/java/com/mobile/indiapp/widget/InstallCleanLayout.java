/*
 * Drives a junk-cleaning panel. setJunkSize shows a byte count as a number and a unit and tints
 * the clean view by size, and startIconRotation spins an icon while the panel waits.
 * startCleanAnim counts the shown size down to zero while shifting the gradient, then swaps the
 * progress area for the completion view and reports to the callback. Child views are looked up
 * once in onFinishInflate, so every other method needs inflation to have finished first. Both
 * animators are kept in fields so that startCleanAnim can stop the spin, and cancelAnimations,
 * which also runs on detach, can stop either one.
 */
package com.mobile.indiapp.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.widget.ColorUtils;
import app.util2.FileSizeFormatter;

import com.mobile.indiapp.cleaner.InstallCleanView;
import com.gamefun.apk2v.R;

public class InstallCleanLayout extends LinearLayout {

    /**
     * Byte count last passed to setJunkSize. startCleanAnim reads it on every frame to work out
     * what remains, and passes it unchanged to the callback at the end.
     */
    public long junkSize;
    public ImageView rotatingIcon;

    public TextView sizeText;
    public TextView unitText;
    public View progressView;
    public InstallCleanView cleanView;
    public View completeView;
    public View junkView;

    public ObjectAnimator iconAnimator;
    public ValueAnimator cleanAnimator;
    public CleanAnimCallback callback;

    public InstallCleanLayout(Context context) {
        super(context);
    }

    public InstallCleanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstallCleanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        cancelAnimations();
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        rotatingIcon = findViewById(R.id.rotating_icon);
        sizeText = findViewById(R.id.album_app_size_view);
        progressView = findViewById(R.id.progress_view);
        cleanView = findViewById(R.id.clean_view);
        unitText = findViewById(R.id.unit_text);
        completeView = findViewById(R.id.complete_view);
        junkView = findViewById(R.id.junk_view);
    }

    public void setCleanAnimCallback(CleanAnimCallback callback) {
        this.callback = callback;
    }

    public void setJunkSize(long junkSize) {
        this.junkSize = junkSize;
        // formatFileSize is expected to return a number and a unit. Any other result leaves both
        // labels as they were rather than updating only one.
        String[] sizeArr = FileSizeFormatter.formatFileSize(getContext(), junkSize);
        if (sizeArr != null && sizeArr.length == 2) {
            sizeText.setText(sizeArr[0]);
            unitText.setText(sizeArr[1]);
        }
        // tint by size (in GB) once it exceeds 0.1 GB
        if (junkSize / (1024 * 1024 * 1024f) > 0.1f) {
            // 设置静态颜色
            int start_color = ColorUtils.blendColors(0xffffc64b, 0xfffe6d1a, junkSize / (1024 * 1024 * 1024f));
            // The blend ratio is the size in gigabytes, so 536870912 bytes gives 0.5 and each
            // color sits halfway between its pair. At or below 0.1 GB (about 107374182 bytes) the
            // gradient is not changed here.
            int end_color = ColorUtils.blendColors(0xffef7700, 0xffe62424, junkSize / (1024 * 1024 * 1024f));
            cleanView.setGradientColors(start_color, end_color);
        }
    }

    public void startCleanAnim() {
        // Cancelling the spin runs its end listener, which hides the rotating icon before cleaning
        // starts.
        if (iconAnimator != null) iconAnimator.cancel();
        cleanAnimator = ValueAnimator.ofFloat(0, 1).setDuration(6000);
        cleanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = animation.getAnimatedFraction();
                getCleanView().setTransformRatio(currentValue);
                // Counts down from the full size. For example, with 419430400 bytes (400 MB) and
                // an animated fraction of 0.25, the label shows 314572800 bytes, that is 300 MB
                // left.
                long progress = (long) (junkSize * (1 - currentValue));
                String[] sizeArr = FileSizeFormatter.formatFileSize(getContext(), progress);
                if (sizeArr != null && sizeArr.length == 2) {
                    getSizeText().setText(sizeArr[0]);
                    getUnitText().setText(sizeArr[1]);
                }
                //设置清理动画颜色
                int start_color = ColorUtils.blendColors(0xffffc64b, 0xff9bf665, currentValue);
                int end_color = ColorUtils.blendColors(0xffef7700, 0xff2cc724, currentValue);
                // At fraction 0 these colors equal the pair that startIconRotation sets, so when
                // the spin came first the color shift starts without a jump.
                getCleanView().setGradientColors(start_color, end_color);
            }
        });

        cleanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // ValueAnimator also calls onAnimationEnd after cancel, so cancelling the animator
                // through cancelAnimations, including on detach, still shows the completion view
                // and notifies the callback.
                getJunkView().setVisibility(View.INVISIBLE);
                getProgressView().setVisibility(GONE);
                getCompleteView().setVisibility(VISIBLE);
                // The callback receives the original junk size, not the remaining amount, which is
                // zero by now.
                if (callback != null) callback.onCleanAnimEnd(junkSize);
            }
        });
        cleanAnimator.start();
    }

    public void startIconRotation() {
        int start_color = 0xffffc64b, end_color = 0xffef7700;
        getCleanView().setGradientColors(start_color, end_color);
        iconAnimator = ObjectAnimator.ofFloat(rotatingIcon, "rotation", 0, 360).setDuration(1000);
        iconAnimator.setInterpolator(new LinearInterpolator());
        // Each turn takes 1000 ms, and 30 repeats give 31 turns in all, about 31 s, unless
        // startCleanAnim or cancelAnimations stops it sooner. The linear interpolator keeps the
        // speed even across turns.
        iconAnimator.setRepeatCount(30);
        iconAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Nothing in this class makes the layout clickable again after the spin starts.
                setClickable(false);
                getRotatingIcon().setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getRotatingIcon().setVisibility(GONE);
            }
        });
        iconAnimator.start();
    }

    public void cancelAnimations() {
        // Only running animators are cancelled and cleared, so a finished animator stays in its
        // field.
        if (iconAnimator != null && iconAnimator.isRunning()) {
            iconAnimator.cancel();
            iconAnimator = null;
        }

        if (cleanAnimator != null && cleanAnimator.isRunning()) {
            cleanAnimator.cancel();
            cleanAnimator = null;
        }
    }

    private ImageView getRotatingIcon() {
        return rotatingIcon;
    }

    private TextView getSizeText() {
        return sizeText;
    }

    private InstallCleanView getCleanView() {
        return cleanView;
    }

    private View getProgressView() {
        return progressView;
    }

    private TextView getUnitText() {
        return unitText;
    }

    private View getCompleteView() {
        return completeView;
    }

    private View getJunkView() {
        return junkView;
    }

    /**
     * Implemented by the owner of the panel to learn, once the clean animation ends, how many
     * bytes were shown as cleaned.
     */
    public interface CleanAnimCallback {
        void onCleanAnimEnd(long size);
    }
}
