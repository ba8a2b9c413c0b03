/*
 * A star picker that turns into a score display. Taps on the stars in the inflated layout tint
 * them, and the first pick shrinks the star row to make room for a second button (clearView).
 * Tapping that button runs a two-stage animation that ends on a read-only platform rating bar
 * showing the chosen count. All taps share one animator field, and a tap that arrives while it
 * runs is dropped, so the stages never overlap. setRate skips the animations and shows the result
 * view directly.
 */
package com.mobile.indiapp.appdetail.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stat2.StatisticsManager;
import com.mobile.indiapp.R;

import java.util.LinkedList;
import java.util.Locale;

public class RatingBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Stars waiting to be tinted by the running width animation; each such animation fades their
     * tint in or out, then empties the list when it ends.
     */
    public LinkedList<ImageView> highlightedStars = new LinkedList<>();
    public ViewGroup starContainer;
    public View clearView;
    public View scoreLabel;
    public View ratingResultView;
    /**
     * Number of tinted stars, counted from 1; 0 means none.
     */
    public int selectedIndex;
    public ValueAnimator animator;
    /**
     * Kept so onDetachedFromWindow can cancel the delayed result reveal.
     */
    public Runnable resultRunnable;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Every child of the star container gets this view as its click listener, so onClick tells the
     * second button apart from a star only by identity.
     */
    public final void initViews() {
        inflate(getContext(), R.layout.layout_rating_bar, this);
        starContainer = findViewById(R.id.star_container);
        clearView = findViewById(R.id.image_view_clear);
        for (int i = 0; i < starContainer.getChildCount(); i++) {
            View child = starContainer.getChildAt(i);
            child.setOnClickListener(this);
        }
        clearView.setOnClickListener(this);

        scoreLabel = findViewById(R.id.score_label);
        ratingResultView = findViewById(R.id.rating_result_container);
    }

    @Override
    public void onClick(final View v) {
        if (v == clearView) {
            // Stretch the button across the bar, then reveal the rating result
            if (animator != null && animator.isRunning()) {
                return;
            }
            setScore(selectedIndex);
            // Twice the right margin, so the widened button leaves the same gap on both sides of
            // the bar.
            int margin = ((LayoutParams) clearView.getLayoutParams()).rightMargin * 2;
            animator = ValueAnimator.ofInt(clearView.getWidth(), getWidth() - margin);
            scoreLabel.setAlpha(0f);
            scoreLabel.setVisibility(View.VISIBLE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    ViewGroup.LayoutParams params = clearView.getLayoutParams();
                    params.width = (int) animation.getAnimatedValue();
                    clearView.setLayoutParams(params);
                    // Only the last 40% of the run crossfades. For example, fraction 0.8 gives
                    // fadeFraction 0.5, so button and stars sit at half alpha, the label at 0.5
                    // alpha with scaleX 0.8, shifted right by half of a third of its width.
                    if (fraction > 0.6f) {
                        float fadeFraction = (fraction - 0.6f) / 0.4f;
                        clearView.setAlpha(1f - fadeFraction);
                        starContainer.setAlpha(1f - fadeFraction);
                        scoreLabel.setAlpha(fadeFraction);
                        scoreLabel.setScaleX(fraction);
                        scoreLabel.setTranslationX((1f - fadeFraction) * (scoreLabel.getWidth() / 3));
                    }
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    clearView.setVisibility(GONE);
                    starContainer.setVisibility(GONE);
                    // Stored in a field so a detach during the 800 ms pause can remove it before
                    // it runs.
                    resultRunnable = new Runnable() {
                        @Override
                        public void run() {
                            scoreLabel.setVisibility(INVISIBLE);
                            ratingResultView.setAlpha(0f);
                            ratingResultView.setVisibility(View.VISIBLE);

                            // Scales the result view from double size down to normal over 300 ms
                            // while its alpha follows the run's progress from 0 to 1.
                            final ValueAnimator resultAnimator = ValueAnimator.ofFloat(2f, 1f);
                            resultAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float fraction = animation.getAnimatedFraction();
                                    float factor = (float) animation.getAnimatedValue();
                                    ratingResultView.setScaleX(factor);
                                    ratingResultView.setScaleY(factor);
                                    ratingResultView.setAlpha(fraction);
                                }
                            });
                            resultAnimator.setDuration(300);
                            resultAnimator.start();
                        }
                    };
                    postDelayed(resultRunnable, 800);
                }
            });
            animator.setDuration(400);
            animator.start();
            StatisticsManager.getInstance().logEvent("10001", "126_0_0_0_4");
        } else {
            // A star was tapped
            if (animator != null && animator.isRunning()) {
                return;
            }
            // 1-based position of the tapped star.
            int index = starContainer.indexOfChild(v) + 1;
            // Width the star row gets once it shrinks to end before the second button, with its
            // left margin mirrored on the right.
            int availWidth = clearView.getLeft()
                    - ((LayoutParams) starContainer.getLayoutParams()).leftMargin * 2;
            int fullWidth = starContainer.getWidth();
            // True when the row already has that shrunk width, which is after a first pick has
            // finished its animation.
            boolean clearViewShown = availWidth == fullWidth;
            // Raising the pick tints children selectedIndex..index-1 (0-based); from 2 to 4 that
            // is children 3 and 2. On an already shrunk row they are tinted now; otherwise they
            // are queued for the fade-in below.
            if (index > selectedIndex) {
                for (int i = index - 1; i >= selectedIndex; --i) {
                    View child = starContainer.getChildAt(i);
                    if (child instanceof ImageView) {
                        if (clearViewShown) {
                            ((ImageView) child)
                                    .setColorFilter(0xFFffa800, PorterDuff.Mode.SRC_ATOP);
                        } else {
                            highlightedStars.add(((ImageView) child));
                        }
                    }
                }
            } else if (index < selectedIndex) {
                // Lowering the pick clears children from selectedIndex down to index, leaving the
                // first index stars tinted; from 4 to 2, children 4, 3 and 2 are cleared. When
                // selectedIndex equals the child count, getChildAt returns null, which fails
                // instanceof and is skipped.
                for (int i = selectedIndex; i >= index; --i) {
                    View child = starContainer.getChildAt(i);
                    if (child instanceof ImageView) {
                        ((ImageView) child).clearColorFilter();
                    }
                }
            } else if (clearViewShown) {
                for (int i = 0; i < index; ++i) {
                    highlightedStars.add(((ImageView) starContainer.getChildAt(i)));
                }
                int margin = ((LayoutParams) starContainer.getLayoutParams()).leftMargin;
                animator = ValueAnimator.ofInt(fullWidth, clearView.getRight() - margin);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Inverted fraction, so the button alpha and the star tint alpha fall from
                        // 1 to 0; halfway, the tint becomes 0x7Fffa800, since (int) 127.5 is 127.
                        float fraction = 1f - animation.getAnimatedFraction();
                        ViewGroup.LayoutParams params = starContainer.getLayoutParams();
                        params.width = (int) animation.getAnimatedValue();
                        starContainer.setLayoutParams(params);
                        clearView.setAlpha(fraction);
                        clearView.setTranslationX(clearView.getWidth() * (1f - fraction));
                        for (int x = 0; x < highlightedStars.size(); ++x) {
                            highlightedStars.get(x)
                                    .setColorFilter(((int) (255f * fraction) << 24) | 0xffa800,
                                            PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        highlightedStars.clear();
                        clearView.setVisibility(INVISIBLE);
                    }
                });
                animator.setDuration(400);
                animator.start();
                selectedIndex = 0;
                return;
            }
            selectedIndex = index;

            // A changed pick on an already shrunk row needs no layout animation; the tint change
            // above is all it takes.
            if (clearViewShown) {
                return;
            }

            // First pick: the button starts transparent while the row shrinks to availWidth. The
            // button fades in and slides in from the right by its own width, and the queued stars'
            // tint alpha rises with the progress.
            clearView.setVisibility(View.VISIBLE);
            clearView.setAlpha(0);
            animator = ValueAnimator.ofInt(starContainer.getWidth(), availWidth);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    ViewGroup.LayoutParams params = starContainer.getLayoutParams();
                    params.width = (int) animation.getAnimatedValue();
                    starContainer.setLayoutParams(params);
                    clearView.setAlpha(fraction);
                    clearView.setTranslationX(clearView.getWidth() * (1f - fraction));
                    for (int x = 0; x < highlightedStars.size(); ++x) {
                        highlightedStars.get(x)
                                .setColorFilter(((int) (255f * fraction) << 24) | 0xffa800,
                                        PorterDuff.Mode.SRC_ATOP);
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    highlightedStars.clear();
                    // Cleared so the next tap's check sees no animator.
                    animator = null;
                }
            });
            animator.setDuration(400);
            animator.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending result reveal. Ending a running animator jumps it to its final values
        // and runs its end listener.
        removeCallbacks(resultRunnable);
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    /**
     * Forwards to the platform rating bar inside the result view, the one the result animation
     * reveals.
     */
    public void setOnRatingBarChangeListener(android.widget.RatingBar.OnRatingBarChangeListener l) {
        android.widget.RatingBar ratingBar =
                ratingResultView.findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(l);
    }

    /**
     * Writes the score to the result view's rating bar and as one-decimal text in the default
     * locale, e.g. 4 becomes "4.0", or "4,0" where the locale uses a decimal comma.
     */
    private void setScore(float score) {
        android.widget.RatingBar ratingBar =
                ratingResultView.findViewById(R.id.rating_bar);
        ratingBar.setRating(score);
        TextView scoreText = ratingResultView.findViewById(R.id.text_view_score);
        scoreText.setText(String.format(Locale.getDefault(), "%.1f", score));
    }

    public void setRate(float rate) {
        // Clamps to 1..5 (0.3 gives 1.0, 7 gives 5.0), then shows the result view at full alpha
        // with no animation, hiding the stars and the score label.
        float score = Math.min(5.0f, Math.max(1.0f, rate));
        starContainer.setVisibility(GONE);
        ratingResultView.setVisibility(View.VISIBLE);
        scoreLabel.setVisibility(GONE);
        ratingResultView.setAlpha(1f);
        setScore(score);
    }
}
