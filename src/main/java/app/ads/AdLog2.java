/*
 * Forwards debug, info and error logging to android.util.Log behind three compile-time switches.
 * All three are true, so every call logs and returns Log's result.
 */
package app.ads;

import android.util.Log;

public final class AdLog2 {


    public static final boolean DEBUG_D = true;
    public static final boolean DEBUG_I = true;
    public static final boolean DEBUG_E = true;

    public static int d(String tag, String msg) {
        if (DEBUG_D) {
            // String.valueOf turns a null message into the text "null".
            return Log.d(tag, String.valueOf(msg));
        }
        return 0;
    }

    public static int i(String tag, String msg) {
        if (DEBUG_I) {
            return Log.i(tag, String.valueOf(msg));
        } 
        return 0;
    }

    public static int e(String tag, Throwable tr) {
        if (DEBUG_E) {
            return Log.e(tag, Log.getStackTraceString(tr));
        } 
        return 0;
    }
}
