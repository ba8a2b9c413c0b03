package app.game.account.common.util;

import android.util.Log;

/**
 * Log of the account requests' errors.
 */
public class ErrorLog {

    public static void logThrowable(Throwable e) {
        Log.w("ErrorLog", e);
    }
}
