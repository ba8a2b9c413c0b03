package app.crypto.util;

import android.content.Context;

/**
 * Remembers the last phone number a login succeeded with, to fill the phone page next time.
 */
public class LoginPrefs {

    private static final String PREFS = "login_prefs";
    private static final String KEY_LAST_PHONE = "last_phone";

    public static void saveLastPhone(Context context, String phone) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LAST_PHONE, phone).apply();
    }

    public static String getLastPhone(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_PHONE, null);
    }
}
