/*
 * Keeps the Context and debug flag passed to init in static fields; the getters return the last
 * values stored, null and false until init runs.
 */
package app.core2;

import android.content.Context;
import android.os.Handler;

public class AppContextHolder {

    public static Context appContext;
    public static boolean isDebug;

    static {
        new Handler();
    }

    public static void init(Context context, boolean debug) {
        appContext = context;
        isDebug = debug;
    }

    public static boolean getDebug() {
        return isDebug;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
