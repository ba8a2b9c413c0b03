package app.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger {

    /**
     * String.valueOf turns a null message into "null" before it reaches Log.
     */
    public static int debug(String tag, String msg) {
        return Log.d(tag, String.valueOf(msg));
    }

    public static int error(String tag, String msg) {
        return Log.e(tag, String.valueOf(msg));
    }

    /**
     * Renders the whole stack trace, including causes, as one string.
     */
    public static String stackTraceOf(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }
}
