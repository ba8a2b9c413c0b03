/*
 * Keeps eight numbered on/off switches in PrefsStore, each under a key built from its number, with
 * one getter and one setter per number. The named methods add no storage of their own: each only
 * reads or writes one of the numbered keys. Two names can therefore share one stored value.
 */
package app.util2;

import android.content.Context;

/**
 * The switches of the settings screen, numbered as its rows use them, each kept in PrefsStore.
 * Some are also read under the name of what they switch:
 * setting 2 (update over wifi by itself) is isEnabled / isClientEnabled, setting 3 the update
 * notifications, setting 5 the recommendation notifications, and setting 8 the locker screen
 * (isAutoUpdate / isLockerOpenable), which LockerSwitch joins with its global switch.
 */
public class AutoUpdateSettings {

    /**
     * Builds the key by concatenation, so setting 3 is stored under "key_setting_3". A setting
     * never written returns defValue, and renumbering a setting would make it read a different
     * stored value.
     */
    private static boolean get(Context context, int setting, boolean defValue) {
        return PrefsStore.getBoolean(context, "key_setting_" + setting, defValue);
    }

    /**
     * Writes the same key that get reads, so the next read of that number returns this value
     * instead of its default.
     */
    private static void set(Context context, int setting, boolean enabled) {
        PrefsStore.putBoolean(context, "key_setting_" + setting, enabled);
    }

    public static boolean isSetting1Enabled(Context context) {
        return get(context, 1, true);
    }

    public static void setSetting1Enabled(Context context, boolean enabled) {
        set(context, 1, enabled);
    }

    public static boolean isSetting2Enabled(Context context) {
        return get(context, 2, true);
    }

    public static void setSetting2Enabled(Context context, boolean enabled) {
        set(context, 2, enabled);
    }

    public static boolean isSetting3Enabled(Context context) {
        return get(context, 3, true);
    }

    public static void setSetting3Enabled(Context context, boolean enabled) {
        set(context, 3, enabled);
    }

    public static boolean isSetting4Enabled(Context context) {
        return get(context, 4, true);
    }

    public static void setSetting4Enabled(Context context, boolean enabled) {
        set(context, 4, enabled);
    }

    public static boolean isSetting5Enabled(Context context) {
        return get(context, 5, true);
    }

    public static void setSetting5Enabled(Context context, boolean enabled) {
        set(context, 5, enabled);
    }

    public static boolean isSetting6Enabled(Context context) {
        return get(context, 6, true);
    }

    public static void setSetting6Enabled(Context context, boolean enabled) {
        set(context, 6, enabled);
    }

    /**
     * The only switch that is off until the user turns it on; settings 1 to 6 and 8 default to
     * true.
     */
    public static boolean isSetting7Enabled(Context context) {
        return get(context, 7, false);
    }

    public static void setSetting7Enabled(Context context, boolean enabled) {
        set(context, 7, enabled);
    }

    public static boolean isSetting8Enabled(Context context) {
        return get(context, 8, true);
    }

    public static void setSetting8Enabled(Context context, boolean enabled) {
        set(context, 8, enabled);
    }

    public static boolean isEnabled(Context context) {
        return isSetting2Enabled(context);
    }

    /**
     * Writes setting 2, so isEnabled and isClientEnabled both return the new value.
     */
    public static void setEnabled(Context context, boolean enabled) {
        setSetting2Enabled(context, enabled);
    }

    /**
     * Reads the same key as isEnabled; the two always agree.
     */
    public static boolean isClientEnabled(Context context) {
        return isSetting2Enabled(context);
    }

    public static boolean getNotifyUpdates(Context context) {
        return isSetting3Enabled(context);
    }

    public static boolean getNotifyRecommendations(Context context) {
        return isSetting5Enabled(context);
    }

    public static boolean isAutoUpdate(Context context) {
        return isSetting8Enabled(context);
    }

    /**
     * Writes setting 8, so isLockerOpenable changes together with isAutoUpdate.
     */
    public static void setAutoUpdate(Context context, boolean enabled) {
        setSetting8Enabled(context, enabled);
    }

    public static boolean isLockerOpenable(Context context) {
        return isSetting8Enabled(context);
    }
}
