/*
 * Thin static wrappers over android.util.Log that take a tag and a message; only the two verbose
 * methods accept format arguments, and the other levels log the text as given.
 */
package app.logging;

import android.util.Log;

/**
 * The app's log: writes to the Android log under the given tag; a message with arguments is formatted first.
 */
public final class AppLogger {

    public static String format(String msg, Object... args) {
        // Without arguments the message only goes through String.valueOf, so a null message logs
        // as "null" and a '%' in it is never read as a format specifier.
        return args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args);
    }

    public static void verbose(String tag, String msg, Object... args) {
        Log.v(tag, format(msg, args));
    }

    public static void verbose(String tag, String msg, Throwable t, Object... args) {
        Log.v(tag, format(msg, args), t);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
