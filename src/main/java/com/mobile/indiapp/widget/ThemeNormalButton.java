/*
 * A Button that takes its text colour and background from the theme's download-button attributes
 * through ThemeManager.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import app.update.ThemeManager;
import com.gamefun.apk2v.R;

public class ThemeNormalButton extends Button {
    public ThemeNormalButton(Context context) {
        super(context);
    }

    public ThemeNormalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeNormalButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // This runs in onFinishInflate, which is called only on XML inflation, so a button built
        // in code keeps its default look; the values are read once and are not refreshed.
        setTextColor(ThemeManager.getInstance(getContext()).getColor(R.attr.download_button_text_color));
        setBackground(ThemeManager.getInstance(getContext()).getDrawable(R.attr.download_button_bg));
    }


}
