/*
 * FrameLayout measured as a square: its height spec is replaced by an exact height equal to the
 * given width size.
 */
package com.fennovo.ad.api.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.ads.AdUtils;

/**
 * 视频广告容器，高度由宽度换算得出
 */
public class AdVideoGroupView extends FrameLayout {

    public AdVideoGroupView(Context context) {
        super(context);
    }

    public AdVideoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdVideoGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a width spec of AT_MOST 720 yields an EXACTLY 720 height spec, which
        // children are measured against too.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
    }
}
