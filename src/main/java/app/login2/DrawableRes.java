/*
 * Copies drawable resource ids from the app's R class into constants for this package.
 */
package app.login2;

import com.gamefun.apk2v.R;

/**
 * Drawables of the login pages.
 */
public final class DrawableRes {
    public static final int bg_login_game_play_btn = R.drawable.bg_login_game_play_btn;
    public static final int bg_login_normal_amount_radio = R.drawable.bg_login_normal_amount_radio;
}
