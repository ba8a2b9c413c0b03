/*
 * Plays an entrance animation for an update header. init inflates the layout and places the third
 * and fourth images offsetY pixels lower, with the third fully transparent. startAnimation slides
 * and fades in the first two images over 720 ms. After 240 ms it also drives the cloud view's
 * ratio and alphaRatio and raises the lower images to their resting place, so every part ends at
 * 720 ms. When the set ends, it calls the listener stored by setAnimationEndListener, which is
 * used without a null check and so must be set before the animation finishes.
 */
package com.mobile.indiapp.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gamefun.apk2v.R;

public class UpdateHeaderView extends LinearLayout implements View.OnClickListener {
    static {
        new AccelerateDecelerateInterpolator();
    }

    /**
     * Shared by every instance and applied to the whole set, so each child animation accelerates
     * toward its end.
     */
    public static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    public AnimatorSet animatorSet;
    public CloudView cloudView;
    public ImageView firstImage;
    public int firstImageEndX;
    public int firstImageStartX;
    public ImageView fourthImage;
    public AnimationEndListener mAnimationEndListener;
    public int offsetY;
    public ImageView secondImage;
    public int secondImageEndX;
    public int secondImageStartX;
    public ImageView thirdImage;

    public interface AnimationEndListener {
        void onHeaderAnimationEnd();
    }

    public UpdateHeaderView(Context context) {
        super(context);
        init();
    }

    public UpdateHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_update_header_layout, this, true);
        findViews(this);
        // The empty onClick below receives these clicks, so taps on the header do nothing.
        setOnClickListener(this);
        // The start and end offsets come from dimension resources in pixels and are used as
        // translationX values in startAnimation.
        this.firstImageStartX = getContext().getResources().getDimensionPixelSize(R.dimen.padding_default_offset_216);
        this.firstImageEndX = getContext().getResources().getDimensionPixelSize(R.dimen.padding_default_offset_12);
        this.secondImageStartX = getContext().getResources().getDimensionPixelSize(R.dimen.padding_default_offset_112);
        this.secondImageEndX = getContext().getResources().getDimensionPixelSize(R.dimen.padding_default_offset_17);
        this.offsetY = getContext().getResources().getDimensionPixelSize(R.dimen.padding_default_offset_227);
        // These starting offsets match the from-values of the translationY animators, so the
        // images do not jump when the animation starts.
        this.fourthImage.setY((float) this.offsetY);
        this.thirdImage.setY((float) this.offsetY);
        this.thirdImage.setAlpha(0);
    }

    public final void findViews(View view) {
        this.firstImage = view.findViewById(R.id.first_iamge);
        this.cloudView = view.findViewById(R.id.cloud_view);
        this.secondImage = view.findViewById(R.id.scond_image);
        this.thirdImage = view.findViewById(R.id.third_image);
        this.fourthImage = view.findViewById(R.id.fourth_image);
        FrameLayout cloudContentLayout = view.findViewById(R.id.cloud_content);
    }

    @Override
    public void onClick(View view){

    }

    public void startAnimation() {
        this.firstImage.setVisibility(View.VISIBLE);
        this.secondImage.setVisibility(View.VISIBLE);
        this.fourthImage.setVisibility(View.VISIBLE);
        this.thirdImage.setVisibility(View.VISIBLE);
        // Each call builds a new set and keeps only the latest in animatorSet.
        this.animatorSet = new AnimatorSet();
        ObjectAnimator firstImageAnimatorX = ObjectAnimator.ofFloat(this.firstImage, "translationX", (float) this.firstImageStartX, (float) this.firstImageEndX);
        firstImageAnimatorX.setDuration(720);
        ObjectAnimator firstImageAnimationAlpha = ObjectAnimator.ofFloat(this.firstImage, "alpha", 0.0f, 1.0f);
        firstImageAnimationAlpha.setDuration(720);
        ObjectAnimator secondImageAnimatorX = ObjectAnimator.ofFloat(this.secondImage, "translationX", (float) this.secondImageStartX, (float) this.secondImageEndX);
        secondImageAnimatorX.setDuration(720);
        ObjectAnimator secondImageAnimationAlpha = ObjectAnimator.ofFloat(this.secondImage, "alpha", 0.0f, 1.0f);
        secondImageAnimationAlpha.setDuration(720);
        // ObjectAnimator looks these property names up as setRatio and setAlphaRatio float setters
        // on CloudView.
        ObjectAnimator cloudTranslatey = ObjectAnimator.ofFloat(this.cloudView, "ratio", 0.0f, 1.0f);
        cloudTranslatey.setDuration(480);
        // A 240 ms delay plus 480 ms of running ends at 720 ms, together with the first two
        // images.
        cloudTranslatey.setStartDelay(240);
        // alphaRatio runs from 254 down to 0 while ratio runs from 0 to 1.
        ObjectAnimator cloudTranslateAlpahy = ObjectAnimator.ofFloat(this.cloudView, "alphaRatio", 254.0f, 0.0f);
        cloudTranslateAlpahy.setDuration(480);
        cloudTranslateAlpahy.setStartDelay(240);
        ObjectAnimator fourthTranslatey = ObjectAnimator.ofFloat(this.fourthImage, "translationY", (float) this.offsetY, 0.0f);
        fourthTranslatey.setDuration(480);
        fourthTranslatey.setStartDelay(240);
        ObjectAnimator threeImageAlphaAnimation = ObjectAnimator.ofFloat(this.thirdImage, "alpha", 0.0f, 1.0f);
        threeImageAlphaAnimation.setDuration(480);
        threeImageAlphaAnimation.setStartDelay(240);
        ObjectAnimator threeImageTranslateAnimation = ObjectAnimator.ofFloat(this.thirdImage, "translationY", (float) this.offsetY, 0.0f);
        threeImageTranslateAnimation.setDuration(480);
        threeImageTranslateAnimation.setStartDelay(240);
        this.animatorSet.playTogether(firstImageAnimationAlpha,
                firstImageAnimatorX,
                secondImageAnimationAlpha,
                cloudTranslatey,
                cloudTranslateAlpahy,
                fourthTranslatey,
                secondImageAnimatorX,
                threeImageAlphaAnimation,
                threeImageTranslateAnimation);
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                UpdateHeaderView.this.mAnimationEndListener.onHeaderAnimationEnd();
            }
        });
        // An interpolator set on the AnimatorSet replaces those of its child animators.
        this.animatorSet.setInterpolator(ACCELERATE_INTERPOLATOR);
        this.animatorSet.start();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setAnimationEndListener(AnimationEndListener animationEndListener) {
        this.mAnimationEndListener = animationEndListener;
    }
}
