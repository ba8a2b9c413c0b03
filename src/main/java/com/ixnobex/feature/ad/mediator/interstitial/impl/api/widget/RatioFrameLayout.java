/*
 * Overrides measuring so that the height follows the width, and FrameLayout then measures the
 * children within that exact height.
 */
package com.ixnobex.feature.ad.mediator.interstitial.impl.api.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame as wide as it is allowed and as high as its width over the ratio (the interstitial
 * picture, 16:9 unless set).
 */
public class RatioFrameLayout extends FrameLayout {

    /**
     * Width over height; setRatio ignores zero or negative values, which would break the division
     * in onMeasure.
     */
    public float ratio = 16f / 9f;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(float ratio) {
        if (ratio > 0) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED && width > 0) {
            // Applies only when the width is bounded and positive: e.g. width 1080 at 16:9 gives
            // height 607, since the cast truncates 607.5; an UNSPECIFIED width keeps the parent's
            // height spec.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (width / ratio), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
