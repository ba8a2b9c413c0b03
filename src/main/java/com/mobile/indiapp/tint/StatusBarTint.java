package com.mobile.indiapp.tint;

import android.app.Activity;

import app.update.StatusBarUtils;

/**
 * Status bar tint of the special pages, the StatusBarUtils bar under the names those pages call.
 */
public class StatusBarTint extends StatusBarUtils {

    /**
     * The activity side: pages reach it through getThemeConfig and change the bar's alpha.
     */
    public interface AlphaCallback extends StatusBarUtils.StatusBarCallback {
        void resetAlpha();

        void setAlpha(float alpha);

        @Override
        default void setStatusBarAlpha(float alpha) {
            setAlpha(alpha);
        }

        @Override
        default void resetStatusBarAlpha() {
            resetAlpha();
        }
    }

    public StatusBarTint(Activity activity) {
        super(activity);
    }

    public void setTranslucentStatus(Activity activity, boolean translucent) {
        if (translucent) {
            setTranslucentStatus(activity);
        }
    }

    public void setTintEnabled(boolean enabled, AlphaCallback callback) {
        setListener(enabled, callback);
    }

    public void setTintColor(int color) {
        setStatusBarColor(color);
    }

    public void setTintAlpha(float alpha) {
        setAlpha(alpha);
    }
}
