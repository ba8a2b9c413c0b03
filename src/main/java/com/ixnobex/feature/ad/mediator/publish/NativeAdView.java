package com.ixnobex.feature.ad.mediator.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container a native ad is bound into. Its child views (headline, body, icon, image, media,
 * call to action) are found by id when an ad is shown in it.
 */
public class NativeAdView extends FrameLayout {

    public interface OnAdActionListener {
        /**
         * The ad's own action is done (isClicked true after a click on the ad).
         */
        void onClose(boolean isClicked);
    }

    public OnAdActionListener onAdActionListener;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnAdActionListener(OnAdActionListener listener) {
        this.onAdActionListener = listener;
    }

    public OnAdActionListener getOnAdActionListener() {
        return onAdActionListener;
    }
}
