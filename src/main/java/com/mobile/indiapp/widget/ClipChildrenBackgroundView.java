package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Header container whose background fades in as the list scrolls; its children are not clipped
 * so they may reach outside it.
 */
public class ClipChildrenBackgroundView extends FrameLayout {

    public ClipChildrenBackgroundView(Context context) {
        this(context, null);
    }

    public ClipChildrenBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    /**
     * Shows background at the given alpha, 0 (hidden) to 255.
     */
    public void setBackgroundAlpha(Drawable background, int alpha) {
        background.setAlpha(Math.max(0, Math.min(255, alpha)));
        if (getBackground() != background) {
            setBackground(background);
        } else {
            invalidate();
        }
    }
}
