package app.base.util.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private preference files, by name.
 */
public final class SharedPrefsProvider {

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return getPreferences(context, name);
    }
}
