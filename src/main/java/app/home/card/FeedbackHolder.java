/*
 * Drives a home feedback card made of a background banner, scrolling text lines and a like button
 * with a counter. Likes added on the device are stored in app preferences under a key that
 * includes today's date. The count shown is that stored value plus the feedback's own like count.
 * Tapping the like area stores display and position flags, adds one like, and plays a flying and a
 * scaling animation. Tapping the banner or a scrolling line logs a tracking event and opens the
 * feedback's jump URL. Looping idle animations on the like icon and its glow are restarted on
 * every bind.
 */
package app.home.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.BitmapUtils;
import app.util2.FloatAnimator;
import app.util2.PrefsStore;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.HomeFeedback;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.widget.BaseScollTextView;
import com.mobile.indiapp.widget.ScollTextView;

import java.util.List;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.transition.Transition;
import app.stat2.StatisticsManager;
import link.router.UrlRouter;

public class FeedbackHolder extends BaseTrackHolder implements View.OnClickListener, BaseScollTextView.OnItemClickListener2 {

    public RequestManager imageLoader;
    public Context context;
    public HomeFeedback feedback;

    public LinearLayout bannerContainer;
    public ScollTextView scrollText;
    public TextView likeCountView;
    public LinearLayout likeContainer;
    public ImageView likeIcon;
    public ImageView likeGlowIcon;
    public ScaleAnimation clickScaleAnim;
    /**
     * Set by bindData; it feeds the 1-based sort value in trackAction and the stored feedback
     * position.
     */
    public int position;
    public ScaleAnimation likeScaleAnim;
    public AlphaAnimation likeAlphaAnim;
    public AnimationSet likeIconAnim;
    public ScaleAnimation glowScaleAnim;
    public AlphaAnimation glowAlphaAnim;
    public AnimationSet glowAnimSet;

    public FeedbackHolder(Context context, View itemView,
                          RequestManager imageLoader, int position) {
        super(itemView);
        initViews(context, imageLoader, position);
    }

    public final boolean hasFeedback() {
        if (feedback != null) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The key changes with each calendar day in the device's default time zone, so locally added
     * likes start again from zero on a new day. Keys from earlier days stay in preferences.
     */
    public final String getLikeKey() {
        CharSequence sbForamt = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis());
        return "key_feed_back_like_num" + sbForamt.toString();
    }

    /**
     * Adds the stored local count to the feedback's count; for example, 3 local and 120 from the
     * feedback give 123. Without feedback, only the local count is returned.
     */
    public final long getLikeCount() {
        long likeCount = PrefsStore.getLongFromAppPrefs(NineAppsApplication.getAppContext(), getLikeKey(), 0l);
        if (feedback == null) {
            return likeCount;
        }
        return likeCount + feedback.getLikeCount();
    }

    /**
     * Each animation is built once and reused. The icon pulses between 0.8 and full scale and
     * alpha, and the glow grows to 1.4 times while fading to transparent. Each runs for 300ms and
     * reverses forever. Each set shares one interpolator across its children.
     */
    public final void prepareLikeAnimations() {
        if (likeScaleAnim == null) {
            likeScaleAnim = new
                    ScaleAnimation(
                    0.8f, 1.0f, 0.8f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            likeScaleAnim.setDuration(300);
            likeScaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            likeScaleAnim.setRepeatMode(Animation.REVERSE);
            likeScaleAnim.setRepeatCount(Animation.INFINITE);
        }
        if (likeAlphaAnim == null) {
            likeAlphaAnim = new
                    AlphaAnimation(
                    0.8f, 1.0f

            );
            likeAlphaAnim.setDuration(300);
            likeAlphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            likeAlphaAnim.setRepeatMode(Animation.REVERSE);
            likeAlphaAnim.setRepeatCount(Animation.INFINITE);
        }
        if (likeIconAnim == null) {
            likeIconAnim = new AnimationSet(true);
            likeIconAnim.addAnimation(likeScaleAnim);
            likeIconAnim.addAnimation(likeAlphaAnim);
        }

        if (glowScaleAnim == null) {
            glowScaleAnim = new
                    ScaleAnimation(
                    1.0f, 1.4f, 1.0f, 1.4f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            glowScaleAnim.setDuration(300);
            glowScaleAnim.setRepeatMode(Animation.REVERSE);
            glowScaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            glowScaleAnim.setRepeatCount(Animation.INFINITE);
        }
        if (glowAlphaAnim == null) {
            glowAlphaAnim = new
                    AlphaAnimation(
                    1.0f, 0.0f
            );
            glowAlphaAnim.setDuration(300);
            glowAlphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            glowAlphaAnim.setRepeatMode(Animation.REVERSE);
            glowAlphaAnim.setRepeatCount(Animation.INFINITE);
        }
        if (glowAnimSet == null) {
            glowAnimSet = new AnimationSet(true);
            glowAnimSet.addAnimation(glowScaleAnim);
            glowAnimSet.addAnimation(glowAlphaAnim);
        }
    }

    public final void updateFeedbackVisibility() {
        if (!hasFeedback()) {
            return;
        }
        // A show flag of 0 hides the like area and count; any other value shows them.
        if (feedback.getShowFlag() == 0) {
            likeContainer.setVisibility(View.GONE);
            likeCountView.setVisibility(View.GONE);
        } else {
            likeContainer.setVisibility(View.VISIBLE);
            likeCountView.setVisibility(View.VISIBLE);
        }
    }

    public final void updateLikeCountText() {
        long likeCount = getLikeCount();
        String like = "";
        // Counts above 99999999 are shown in full with a trailing "+", while smaller counts are
        // shown as plain digits.
        if (likeCount > 99999999) {
            like = likeCount + "+";
        } else {
            like = (likeCount + "");
        }
        likeCountView.setText(like);
    }

    /**
     * Clearing before starting restarts each loop from the beginning instead of leaving an old
     * animation attached.
     */
    public final void startIdleAnimations() {
        prepareLikeAnimations();
        likeIcon.clearAnimation();
        likeIcon.startAnimation(likeIconAnim);

        likeGlowIcon.clearAnimation();
        likeGlowIcon.startAnimation(glowAnimSet);
    }

    /**
     * Scales the like count to 1.2 times around its centre over 400ms. It is built on first use
     * and restarted on each click.
     */
    public final void playClickAnimation() {
        if (clickScaleAnim == null) {
            clickScaleAnim = new
                    ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            clickScaleAnim.setDuration(400);
            clickScaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            clickScaleAnim.setRepeatMode(Animation.REVERSE);
        }
        likeCountView.clearAnimation();
        likeCountView.startAnimation(clickScaleAnim);
    }

    /**
     * The context must be an Activity. A failed cast, like any other exception here, is caught and
     * printed, and no fly animation plays.
     */
    public final void playFlyAnimation() {
        try {
            FloatAnimator floatAnimator = new FloatAnimator();
            floatAnimator.initDrawables((Activity) context);
            int[] startLocation = new int[2];
            this.likeIcon.getLocationOnScreen(startLocation);
            LogUtils.logInfo("startLocation=====    " + startLocation[0]);
            LogUtils.logInfo("startLocation=====    " + startLocation[1]);
            // A location of 0,0 is treated as the icon not being placed on screen, so the fly
            // animation is skipped.
            if (startLocation[0] == 0 && startLocation[1] == 0) {
                return;
            }
            floatAnimator.show((Activity) context, startLocation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads today's stored count, adds the given amount and writes it back. It then shows the
     * combined count with the same formatting as updateLikeCountText.
     */
    public final void addLikes(int count) {
        long mCount = PrefsStore.getLongFromAppPrefs(NineAppsApplication.getAppContext(), getLikeKey(), 0L) + count;
        PrefsStore.putLongInAppPrefs(NineAppsApplication.getAppContext(), getLikeKey(), mCount);
        long likeCount = getLikeCount();
        String like = "";
        if (likeCount > 99999999) {
            like = likeCount + "+";
        } else {
            like = (likeCount + "");
        }
        likeCountView.setText(like);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until bindData has supplied feedback.
        if (feedback == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.view_home_feedback_root:
                // The display flag is stored only when always-display is 0. The position is always
                // stored 1-based.
                if (feedback.getAlwaysDisplay() == 0) {
                    PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getAppContext(), "key_feed_back_display", true);
                }
                PrefsStore.putInt(NineAppsApplication.getAppContext(), "key_feed_back_postion", position + 1);
                this.addLikes(1);
                this.playFlyAnimation();
                this.playClickAnimation();
                break;

            case R.id.ad_back_container:
                trackAction("");
                String imgJumpUrl = feedback.getImgJumpUrl();
                UrlRouter.openUrl(context, imgJumpUrl);
                break;
        }
    }

    public final void initViews(Context context, RequestManager imageLoader, int position) {
        this.imageLoader = imageLoader;
        this.context = context;
        bannerContainer = itemView.findViewById(R.id.ad_back_container);
        scrollText = itemView.findViewById(R.id.tv_feedback_scroll);
        likeCountView = itemView.findViewById(R.id.tv_feedback_like);
        likeContainer = itemView.findViewById(R.id.view_home_feedback_root);
        likeIcon = itemView.findViewById(R.id.iv_feedback_like_real);
        likeGlowIcon = itemView.findViewById(R.id.iv_feedback_like_glow);

        // Both containers route to onClick, which tells them apart by view id.
        bannerContainer.setOnClickListener(this);
        likeContainer.setOnClickListener(this);


        scrollText.setOnItemClickListener(this);
        startIdleAnimations();
    }

    public void bindData(HomeFeedback feedback, int position) {
        // For null or an unchanged instance, only the idle loops are restarted, so they keep
        // running even when nothing is rebound.
        if (feedback == null || this.feedback == feedback) {
            startIdleAnimations();
            return;
        }
        this.feedback = feedback;
        this.position = position;
        this.position = position;
        String bg = feedback.getBgImg();
        // Glide loads the image as a bitmap into a view target and sets it as the banner's
        // background. A failed or cleared load leaves the current background in place.
        imageLoader.asBitmap().load(bg).into(new com.bumptech.glide.request.target.CustomViewTarget<View, Bitmap>(bannerContainer) {
            @Override
            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                Drawable drawable = BitmapUtils.bitmapToDrawable(context, resource);
                bannerContainer.setBackground(drawable);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }

            @Override
            public void onResourceCleared(Drawable placeholder) {
            }
        });
        List<String> strings = this.feedback.getShowTexts();
        // An empty or missing list leaves whatever texts the scroller already held.
        if (ListUtils.isListNotEmpty(strings)) {
            scrollText.setData(strings);
        }

        updateFeedbackVisibility();
        updateLikeCountText();
        startIdleAnimations();
    }

    @Override
    public void onItemClick(int position, TextView tv) {
        if (feedback == null) {
            return;
        }
        trackAction("");
        String imgJumpUrl = feedback.getImgJumpUrl();
        UrlRouter.openUrl(context, imgJumpUrl);

    }

    public final void trackAction(String actionId) {
        // With position 2 and an empty action id, the code becomes "165_2_0_3_".
        String fParam = "165_2_0_{sort}_{action}".replace("{sort}", String.valueOf(position + 1));
        fParam = fParam.replace("{action}", actionId);
        StatisticsManager.getInstance().logEvent("10001", fParam);
    }
}
