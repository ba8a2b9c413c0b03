/*
 * Puts a crash writer in front of whatever default uncaught-exception handler was set before, so
 * the crash file is written before the earlier handler runs.
 */
package app.sdk.setup;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Crash reports: an uncaught exception is written to a crash file in the log folder (sent later
 * by LogUploader) before the previous handler runs.
 */
public final class ReportInitializer {

    private static boolean installed;

    public static synchronized void initReportConfig() {
        // Guards against wrapping the handler twice, which would write each crash twice.
        if (installed) {
            return;
        }
        installed = true;
        // writeCrash builds its path from LogInitializer.logDir, so the folder is set up first.
        LogInitializer.initLogger();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                writeCrash(thread, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    static void writeCrash(Thread thread, Throwable error) {
        // One file per crash, named by its millisecond time as crash_<millis>.log.
        File file = new File(LogInitializer.logDir, "crash_" + System.currentTimeMillis() + ".log");
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println("thread: " + thread.getName());
            error.printStackTrace(out);
        } catch (Exception e) {
            // A failed write is only logged, so the previous handler still runs.
            Log.e("ReportInitializer", "crash not written", e);
        }
    }
}
