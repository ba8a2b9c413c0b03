/*
 * Shows a loading bird whose frame animation and repeating translate animation run while the view
 * is visible and stop when it is hidden. setVisibility acts as the switch, and
 * onDetachedFromWindow stops them only when the view is already not visible.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util2.DrawableHelper;
import com.gamefun.apk2v.R;

public class LoadingBirdView extends FrameLayout {

    public ImageView birdImage;
    public Animation flyAnimation;

    public LoadingBirdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadingBirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingBirdView(Context context) {
        super(context);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both here and in setVisibility, the cast needs the image's drawable to be an
        // AnimationDrawable. Any other drawable throws ClassCastException.
        if (getVisibility() != VISIBLE) {
            birdImage.clearAnimation();
            ((AnimationDrawable) birdImage.getDrawable()).stop();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        birdImage = findViewById(R.id.bird_image);
        // Sets the bird frames that the start and stop casts depend on.
        DrawableHelper.setImageWithFallback(birdImage, R.drawable.loading_bird, 0);
        flyAnimation = createFlyAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // birdImage is only looked up in onFinishInflate, so calling setVisibility before
        // inflation finishes would hit a null field.
        if (visibility == VISIBLE) {
            birdImage.startAnimation(flyAnimation);
            ((AnimationDrawable) birdImage.getDrawable()).start();
        } else {
            birdImage.clearAnimation();
            ((AnimationDrawable) birdImage.getDrawable()).stop();
        }
    }

    public final Animation createFlyAnimation() {
        TranslateAnimation upAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        upAnimation.setRepeatMode(Animation.REVERSE);
        upAnimation.setDuration(800);
        // With REVERSE and INFINITE, each 800 ms pass plays forward and then backward for as long
        // as the animation is not cleared.
        upAnimation.setRepeatCount(Animation.INFINITE);
        return upAnimation;
    }
}
