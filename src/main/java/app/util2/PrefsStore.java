/*
 * Wraps the app's SharedPreferences. One lazily built instance holds the "9apps" preference file
 * and a single shared editor, and the static getters and setters go through it. Setters write
 * asynchronously with apply(), while clearAll uses commit(). The singleton-based methods ignore
 * their Context argument. The NamedPrefs helpers open a file by name from the application, and the
 * InPrefs/FromPrefs helpers use the Context given. Many wrappers only fix a default value or
 * forward to another method.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.indiapp.common.NineAppsApplication;

@SuppressLint("CommitPrefEdits")
public class PrefsStore {
    public SharedPreferences prefs;
    /**
     * Created once and reused by every setter on the "9apps" file, each of which calls apply()
     * right after its change.
     */
    public SharedPreferences.Editor editor;
    public static PrefsStore instance;

    public static String prefsFileName = "9apps";
    public static String pushDataPrefsName = "push_data";
    public static String counterPrefsName = "counter_data";

    public PrefsStore() {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = NineAppsApplication.getInstance().getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Built lazily on first use, so the application from NineAppsApplication.getInstance() must already
     * exist at that point.
     */
    public static PrefsStore getInstance() {
        // Double-checked locking: the outer check avoids locking once the instance exists, and the
        // inner check stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    public static String getString(Context context, String key, String defValue) {
        // The context argument is ignored, and the value always comes from the "9apps" file.
        return getInstance().prefs.getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getInstance().editor.putString(key, value);
        getInstance().editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getInstance().prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getInstance().editor.putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInstance().prefs.getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getInstance().editor.putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        getInstance().editor.putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getInstance().prefs.getLong(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        getInstance().editor.putFloat(key, value).apply();
    }

    public static void removeKey(Context context, String key) {
        getInstance().editor.remove(key).apply();
    }

    public static void clearAll() {
        // commit() writes synchronously and removes every key in the "9apps" file, but not the
        // keys in named files.
        getInstance().editor.clear().commit();
    }

    public static void enableElifeRedPoint() {
        PrefsStore.putBoolean(NineAppsApplication.getInstance(), "show_elife_red_point", true);
    }

    public static boolean isElifeRedPointShown() {
        return PrefsStore.getBoolean(NineAppsApplication.getInstance(), "show_elife_red_point", false);
    }

    /*common methods for named prefs*/
    public static void putStringInNamedPrefs(String name, String key, String value) {
        // Opens the named file on each call and uses a fresh editor, separate from the shared one.
        NineAppsApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getStringFromNamedPrefs(String name, String key, String defValue) {
        return NineAppsApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putBooleanInNamedPrefs(String name, String key, boolean value) {
        NineAppsApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanFromNamedPrefs(String name, String key, boolean defValue) {
        return NineAppsApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static String getStringFromPrefs(Context context, String prefsName, String key, String defValue) {
        // Uses the given context rather than the application instance.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putLongInPrefs(Context context, String prefsName, String key, long value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long getLongFromPrefs(Context context, String prefsName, String key, long defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void removeFromPrefs(Context context, String prefsName, String key) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static int getIntOrMinusOne(Context context, String key) {
        // A missing key gives -1, so a stored -1 cannot be told apart from no value.
        return getInt(context, key, -1);
    }

    public static long getLongOrMinusOne(Context context, String key) {
        return getLong(context, key, -1);
    }

    public static String getStringOrNull(Context context, String key) {
        return getString(context, key, null);
    }

    public static boolean getBooleanOrFalse(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static long getLong(Context context, String key) {
        // Defaults to 0, unlike getLongOrMinusOne, which defaults to -1.
        return getLong(context, key, 0L);
    }

    public static void putStringInAppPrefs(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putBooleanInAppPrefs(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void putLongInAppPrefs(Context context, String key, long value) {
        putLong(context, key, value);
    }

    public static boolean getBooleanFromAppPrefs(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static long getLongFromAppPrefs(Context context, String key, long defValue) {
        return getLong(context, key, defValue);
    }

    /**
     * A switch that is off until set.
     */
    public static boolean getFlag(Context context, String key) {
        // Same result as getBooleanOrFalse.
        return getBoolean(context, key, false);
    }

    /**
     * Whether the Fun tab was ever opened (its badge shows until then).
     */
    public static boolean isFunTabOpened() {
        // Stays true after setFunTabOpened until the key is removed or the file is cleared.
        return getInstance().prefs.getBoolean("key_fun_tab_opened", false);
    }

    public static void setFunTabOpened() {
        getInstance().editor.putBoolean("key_fun_tab_opened", true).apply();
    }

    public static String getStringFromAppPrefs(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }
}
