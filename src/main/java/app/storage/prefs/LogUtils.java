/*
 * Writes logcat messages only when the DEBUG flag read from AppContextHolder is set. logInfo and
 * logError tag each message with the calling class and method.
 */
package app.storage.prefs;

import android.util.Log;

import app.core2.AppContextHolder;

/**
 * 日志工具类
 */
public class LogUtils {
    /**
     * Read once when the class loads, so later changes in AppContextHolder are not seen.
     */
    public final static boolean DEBUG = AppContextHolder.getDebug();

    public static void printLog(int priority, String msg) {
        // A fixed depth of 4 is correct only when printLog is reached through exactly one wrapper
        // such as logInfo. A direct call would name a different frame.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String classFullName = caller.getClassName();
        String simpleClassName = classFullName.substring(classFullName.lastIndexOf(".") + 1);
        String callingMethod = caller.getMethodName() + "#" + caller.getLineNumber();
        callingMethod += " [" + msg + "]";
        // Priorities other than these five are dropped silently.
        switch (priority) {
            case Log.VERBOSE:
                Log.v(simpleClassName, callingMethod);
                break;
            case Log.DEBUG:
                Log.d(simpleClassName, callingMethod);
                break;
            case Log.INFO:
                Log.i(simpleClassName, callingMethod);
                break;
            case Log.WARN:
                Log.w(simpleClassName, callingMethod);
                break;
            case Log.ERROR:
                Log.e(simpleClassName, callingMethod);
                break;
        }
    }


    public static void logInfo(String msg) {
        if (DEBUG) {
            printLog(Log.INFO, msg);
        }
    }

    /**
     * Uses the given tag directly and skips the stack lookup.
     */
    public static void logDebug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String msg) {
        if (DEBUG) {
            printLog(Log.ERROR, msg);
        }
    }



}
