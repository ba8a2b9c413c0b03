package com.mobile.indiapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import app.update.ThemeManager;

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

    /**
     * Applied after inflation, so the theme's text colour and background replace any set by XML
     * attributes.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setTextColor(ThemeManager.getInstance(getContext()).getColor(2130968904));
        setBackground(ThemeManager.getInstance(getContext()).getDrawable(2130968902));
    }


}
