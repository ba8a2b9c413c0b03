/*
 * Copies colour resource ids from the app's R class into constants for this package.
 */
package app.login2;

import com.gamefun.apk2v.R;

/**
 * Colours of the login pages.
 */
public final class ColorRes {
    public static final int color_9E9E9E = R.color.color_9E9E9E;
    public static final int resend_code_color = R.color.resend_code_color;
    public static final int text_color_white = R.color.text_color_white;
}
