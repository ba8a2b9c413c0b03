/*
 * Keeps a process-wide application Context and debug flag, both set by init and read through
 * static getters, and tells whether the caller runs on the main Looper's thread.
 */
package app.core;

import android.content.Context;
import android.os.Looper;

public class ContextHolder {
    public static Context appContext;
    public static boolean debugMode = false;

    public static void init(Context context, boolean debug) {
        appContext = context;
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 是否位于主线程
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }


    public static Context getAppContext() {
        return appContext;
    }
}
