package app.common.base.core.utils.thread;

import android.os.Handler;
import android.os.Looper;

import app.util2.ThreadPools;

/**
 * Runs work on the shared background pool or on the main thread.
 */
public final class TaskExecutor {

    /** Type of execute(int, Runnable) that runs on the main thread; any other type runs in the background. */
    public static final int TYPE_MAIN = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) {
        ThreadPools.cachedThreadPool.execute(task);
    }

    public static void execute(int type, Runnable task) {
        if (type == TYPE_MAIN) {
            executeOnMain(task);
        } else {
            execute(task);
        }
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void executeOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void runOnMainThread(Runnable task) {
        executeOnMain(task);
    }
}
