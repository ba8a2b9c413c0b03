/*
 * Static logging facade over AppLogger. Overloads with a tag forward to it, and log, logWithTag,
 * debug, warn, info and logThrowable route through them. The logVerbose, logDebug, logInfo and
 * logError overloads without a tag are empty methods that drop their input.
 */
package app.util2;

import app.logging.AppLogger;

/***
 * 日志打印工具类
 */
public class LogUtils {

  public static void logVerbose(String log) {
  }

  public static void logVerbose(String tag, String log) {
    AppLogger.verbose(tag, log, new Object[0]);
  }

  public static void logVerbose(String log, Throwable t) {
  }

  public static void logVerbose(String tag, String log, Throwable t) {
    AppLogger.verbose(tag, log, t, new Object[0]);
  }

  public static void logDebug(String log) {
  }

  public static void logDebug(String tag, String log) {
    AppLogger.debug(tag, log);
  }

  public static void logDebug(String log, Throwable t) {
  }

  public static void logInfo(String log) {
  }

  public static void logInfo(String tag, String log) {
    AppLogger.info(tag, log);
  }

  public static void logInfo(String log, Throwable t) {
  }

  public static void logError(String log) {
  }

  public static void logError(String tag, String log) {
    AppLogger.error(tag, log);
  }

  public static void log(String log) {
    logVerbose("LogUtils", log);
  }

  public static void logWithTag(String tag, String log) {
    logVerbose(tag, log);
  }

  public static void debug(String tag, String log) {
    logDebug(tag, log);
  }

  /**
   * Warnings go out at info level, not a separate warning level.
   */
  public static void warn(String tag, String log) {
    AppLogger.info(tag, log);
  }

  public static void logThrowable(Throwable t) {
    logThrowable("LogUtils", t);
  }

  public static void logThrowable(String tag, Throwable t) {
    // The throwable's string form and full stack trace are joined into one error-level message.
    AppLogger.error(tag, String.valueOf(t) + "\n" + android.util.Log.getStackTraceString(t));
  }

  public static void info(String tag, String log) {
    logInfo(tag, log);
  }
}
