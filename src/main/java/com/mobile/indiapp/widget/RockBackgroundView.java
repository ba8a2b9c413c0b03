package com.mobile.indiapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Backdrop of the pull-to-refresh header. The header shows, fades and scales it while the list is
 * pulled; it draws only its background.
 */
public class RockBackgroundView extends View {

    public RockBackgroundView(Context context) {
        super(context);
    }

    public RockBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RockBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
