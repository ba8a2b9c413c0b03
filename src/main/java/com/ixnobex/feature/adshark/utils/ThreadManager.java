/*
 * Offers static entry points for running work on one shared cached thread pool and for posting
 * work to the main thread.
 */
package com.ixnobex.feature.adshark.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background pool and main thread of the ad SDK.
 */
public class ThreadManager {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread calls
     * runOnUiThread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void executeInBackground(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
