/*
 * Runs a looping tip animation on three image views. An arrow flies up and back down, a second
 * view bounces, and a frame view flashes the next of five drawables. One AnimatorSet plays fly-up
 * then fly-down; their update listeners swap the arrow image at play-time thresholds and, near the
 * end of fly-up, start the bounce, whose listener advances the frame and starts the flash. When
 * the set ends, it restarts itself after 250 ms until stop() is called. The shared flags
 * imageSwapped and inTransition limit the bounce and the frame change to once per cycle.
 */
package app.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.mobile.indiapp.common.BaseApplication;
import com.gamefun.apk2v.R;

public class TipAnimator {
    /**
     * Cycled by frameIndex, wrapping to the first entry after the fifth.
     */
    public int[] frameResIds = {R.drawable.refresh_tip_frame_1, R.drawable.refresh_tip_frame_2, R.drawable.refresh_tip_frame_3, R.drawable.refresh_tip_frame_4, R.drawable.refresh_tip_frame_5};
    public ImageView arrowView;
    public ImageView bounceView;
    /**
     * Allows one frame advance per bounce; the fly-up resets it just before starting each new
     * bounce.
     */
    public boolean imageSwapped;
    /**
     * Allows one bounce start per fly-up; it is cleared by start(), stop() and the delayed
     * restart.
     */
    public boolean inTransition;
    public int currentImageRes;
    public AnimatorSet animatorSet;
    /**
     * Starts at 0 and is incremented before use, so the first flash shows refresh_tip_frame_2.
     */
    public int frameIndex;
    public ImageView frameView;
    public boolean stopped;

    /**
     * The distances and bounce height are positive values applied upward as negative translationY.
     */
    public TipAnimator(int arrowHeightDistance, ImageView arrowImageView, ImageView bouncingImageView,
                       int bounceHeight, ImageView frameImageView, int frameHeightDistance) {
        this.arrowView = arrowImageView;
        this.bounceView = bouncingImageView;
        frameView = frameImageView;
        // Ten evenly spaced keyframes: the frame view rises during the first of nine intervals of
        // the 500 ms run, holds at -frameHeightDistance, and drops back during the last interval.
        ObjectAnimator flashAnimation = ObjectAnimator.ofFloat(frameView, "translationY", new float[]{0.0F,
                -frameHeightDistance, -frameHeightDistance, -frameHeightDistance, -frameHeightDistance,
                -frameHeightDistance, -frameHeightDistance, -frameHeightDistance, -frameHeightDistance, 0.0F});
        flashAnimation.setDuration(500L);
        // The frame view is visible only while the flash runs.
        flashAnimation.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                frameView.setVisibility(View.INVISIBLE);
            }

            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                frameView.setVisibility(View.VISIBLE);
            }
        });
        PropertyValuesHolder bounceValues = PropertyValuesHolder.ofFloat("translationY", new float[]{0.0F, -bounceHeight, 0.0F});
        final ObjectAnimator bounceAnimation = ObjectAnimator.ofPropertyValuesHolder(bounceView, bounceValues);
        bounceAnimation.setDuration(150L);
        bounceAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                long playTime = animator.getCurrentPlayTime();
                // The first update past 10 ms of each bounce advances the frame and starts the
                // flash; the flag stops later updates of the same bounce from advancing again.
                if (playTime > 10L && !imageSwapped) {
                    imageSwapped = true;
                    ++frameIndex;
                    if (frameIndex >= frameResIds.length) {
                        frameIndex = 0;
                    }

                    frameView.setImageResource(frameResIds[frameIndex]);
                    flashAnimation.start();
                    frameView.setVisibility(View.VISIBLE);
                }

            }
        });
        ObjectAnimator flyUpAnimation = ObjectAnimator.ofFloat(arrowView, "translationY",
                new float[]{0.0F, -arrowHeightDistance});
        flyUpAnimation.setInterpolator(new DecelerateInterpolator());
        flyUpAnimation.setDuration(200L);
        // Thresholds are play times within the 200 ms fly-up. From 40 to 80 ms the arrow shows the
        // up image, past 80 ms the release image, and from 160 ms the bounce starts once. Because
        // this is an else-if chain, the bounce branch is reached only on frames where the release
        // image is already set.
        flyUpAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                animator.getAnimatedValue();
                animator.getCurrentPlayTime();
                if (animator.getCurrentPlayTime() > 40L && animator.getCurrentPlayTime() < 80L &&
                        currentImageRes != R.drawable.refresh_arrow_up) {
                    arrowView.setImageResource(R.drawable.refresh_arrow_up);
                    currentImageRes = R.drawable.refresh_arrow_up;
                } else if (animator.getCurrentPlayTime() > 80L &&
                        currentImageRes != R.drawable.refresh_arrow_release) {
                    arrowView.setImageResource(R.drawable.refresh_arrow_release);
                    currentImageRes = R.drawable.refresh_arrow_release;
                } else if (animator.getCurrentPlayTime() >= 160L &&
                        !inTransition) {
                    inTransition = true;
                    imageSwapped = false;
                    bounceAnimation.start();
                }

            }
        });
        ObjectAnimator flyDownAnimation = ObjectAnimator.ofFloat(arrowView, "translationY",
                new float[]{-arrowHeightDistance, 0.0F});
        flyDownAnimation.setInterpolator(new AccelerateInterpolator());
        flyDownAnimation.setDuration(200L);
        // On the way down, the image is swapped by play time, starting with the up image from 80
        // ms.
        flyDownAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animator.getCurrentPlayTime() >= 80L &&
                        currentImageRes != R.drawable.refresh_arrow_up) {
                    arrowView.setImageResource(R.drawable.refresh_arrow_up);
                    currentImageRes = R.drawable.refresh_arrow_up;
                } else if (animator.getCurrentPlayTime() >= 180L &&
                        currentImageRes != R.drawable.refresh_arrow_down) {
                    arrowView.setImageResource(R.drawable.refresh_arrow_down);
                    currentImageRes = R.drawable.refresh_arrow_down;
                }

            }
        });
        // Fly-down plays after fly-up, so one pass lasts 400 ms.
        animatorSet = new AnimatorSet();
        animatorSet.play(flyDownAnimation).after(flyUpAnimation);
        animatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) {
            }

            // Loops by scheduling a new start 250 ms after each end and rechecking stopped when
            // the delay runs out, so a stop() in between prevents the restart. stop() sets stopped
            // before cancelling, so the end callback that cancel triggers schedules nothing.
            // inTransition is cleared in the runnable so the next fly-up can start a bounce again.
            public void onAnimationEnd(Animator animator) {
                if (!stopped) {
                    BaseApplication.postToMainHandlerDelayed(new Runnable() {
                        public void run() {
                            if (!stopped) {
                                animatorSet.start();
                            }

                            inTransition = false;
                        }
                    }, 250L);
                }

            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Clears both flags and plays the set from the beginning; the cycle then repeats until stop().
     */
    public void start() {
        inTransition = false;
        stopped = false;
        animatorSet.start();
    }

    /**
     * Cancels the set and returns the arrow to rest, with the down image and zero translation.
     */
    public void stop() {
        inTransition = false;
        stopped = true;
        animatorSet.cancel();
        arrowView.setImageResource(R.drawable.refresh_arrow_down);
        arrowView.setTranslationX(0.0F);
        arrowView.setTranslationY(0.0F);
    }
}
