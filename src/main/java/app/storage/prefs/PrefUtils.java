/*
 * Typed get/put wrappers over one private SharedPreferences file named by PREF_NAME. Every call
 * looks the file up again through the given context, and writes use apply through the compat
 * editor.
 */
package app.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PrefUtils {
    /**
     * Public and mutable: reassigning it redirects every later read and write to another
     * preferences file.
     */
    public static String PREF_NAME = "9apps";
    
    public static String getString(Context context, String key) {
        // A missing key yields null.
        return getString(context, key, null);
    }

	public static String getString(Context context, String key,
			String defValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(key, value);
        // apply commits asynchronously, so the call returns before the value reaches disk.
        androidx.core.content.SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static int getInt(Context context, String key) {
        // A missing key yields -1.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(key, value);
        androidx.core.content.SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static long getLong(Context context, String key) {
        // A missing key yields -1, the int literal widened to long.
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(key, value);
        androidx.core.content.SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    // The same reads as the readers above, named by the default a missing key gives or the file they read.
    public static String getStringOrNull(Context context, String key) {
        return getString(context, key);
    }

    /**
     * A stored -1 cannot be told apart from a missing key here, and the same holds for
     * getLongOrMinusOne.
     */
    public static int getIntOrMinusOne(Context context, String key) {
        return getInt(context, key);
    }

    public static long getLongOrMinusOne(Context context, String key) {
        return getLong(context, key);
    }

    public static boolean getBooleanFromAppPrefs(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }
}
