/*
 * Thin wrappers over android.util.Log. debug, info and error write at their own levels, and every
 * other logging name forwards to one of them, so d, log and debug give the same output.
 * String.valueOf turns a null message into the text "null".
 */
package app.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger {

    public static int debug(String tag, String msg) {
        return Log.d(tag, String.valueOf(msg));
    }

    public static int error(String tag, String msg) {
        return Log.e(tag, String.valueOf(msg));
    }

    public static int log(String tag, String msg) {
        return debug(tag, msg);
    }

    public static int d(String tag, String msg) {
        return debug(tag, msg);
    }

    public static int info(String tag, String msg) {
        return Log.i(tag, String.valueOf(msg));
    }

    /**
     * A player event by name, with its details.
     */
    public static int event(String name, String msg) {
        return info(name, msg);
    }

    public static int logError(String tag, String msg) {
        return error(tag, msg);
    }

    public static String getStackTraceString(Throwable throwable) {
        return stackTraceOf(throwable);
    }

    public static String stackTraceOf(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        // The trace lands in the StringWriter's buffer, which toString returns. A null throwable
        // throws here.
        throwable.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }
}
