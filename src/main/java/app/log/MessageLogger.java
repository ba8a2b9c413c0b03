/*
 * Writes VERBOSE log lines tagged with TAG, each prefixed by the current thread id and a short
 * caller name taken from the stack trace; verbose formats and logs only when _DEBUG is true.
 */
package app.log;

import android.util.Log;

import java.util.Locale;

/**
 * 消息日志工具类
 */
public class MessageLogger {

    // region Fields

    /**
     * 日志信息的前缀标签
     */
    public static String TAG = "MessageLog";

    /**
     * 当系统允许打印 VERBOSE 日志信息时才记录日志信息
     */
    public static boolean _DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    // endregion

    // region Log Printers

    public static void verbose(String format, Object... objects) {
        // When _DEBUG is false, no formatting or stack capture happens. _DEBUG is computed once at
        // class initialization from TAG, so assigning TAG later does not re-check loggability.
        if (_DEBUG) {
            Log.v(TAG, buildMessage(format, objects));
        }
    }

    // endregion

    // region Helper Methods

    /**
     * 组装格式化之后的调试信息
     *
     * @param format 格式化字符串
     * @param objects 格式化参数
     * @return 用于调试的格式化信息
     */
    public static String buildMessage(String format, Object... objects) {
        // A null argument array skips formatting, so the format string is logged as it stands.
        if (objects != null) { format = String.format(Locale.US, format, objects); }

        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
        // Stays "<unknown>" when the trace has no element at index 2 or beyond.
        String caller = "<unknown>";

        // 调用者只解析到类名和方法名
        for (int i = 2; i < trace.length; i++) {
            Class<?> clazz = trace[i].getClass();

            if (!clazz.equals(MessageLogger.class)) {
                caller = trace[i].getClassName();
                // This and the next step cut package and outer-class parts: "a.b.Outer$Inner"
                // becomes "Outer$Inner", then "Inner"; with method run the caller reads
                // "Inner.run", giving e.g. "[12] Inner.run: text".
                caller = caller.substring(caller.lastIndexOf('.') + 1);
                caller = caller.substring(caller.lastIndexOf('$') + 1);

                caller += "." + trace[i].getMethodName();
                break;
            }
        }

        long threadId = Thread.currentThread().getId();
        return String.format(Locale.US, "[%d] %s: %s", threadId, caller, format);
    }

    // endregion
}
