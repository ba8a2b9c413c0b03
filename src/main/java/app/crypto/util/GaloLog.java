/*
 * Thin static helpers writing warnings to the Android log.
 */
package app.crypto.util;

import android.util.Log;

/**
 * Log of the account side.
 */
public class GaloLog {

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logThrowable(Throwable error) {
        // Fixed tag, warning level.
        Log.w("GaloLog", error);
    }
}
