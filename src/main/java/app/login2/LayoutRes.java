/*
 * Copies layout resource ids from the app's R class into constants that this package's code can
 * use.
 */
package app.login2;

import com.gamefun.apk2v.R;

/**
 * Layouts of the login pages.
 */
public final class LayoutRes {
    public static final int login_act_code = R.layout.login_act_code;
    public static final int login_act_login = R.layout.login_act_login;
    public static final int login_item_phone_area = R.layout.login_item_phone_area;
    public static final int login_view_phone_area = R.layout.login_view_phone_area;
}
