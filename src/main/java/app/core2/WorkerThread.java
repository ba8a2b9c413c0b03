/*
 * Runs posted and delayed tasks on one shared background-priority HandlerThread, which the first
 * postTask, postTaskDelayed or removeTask call starts through ensureStarted.
 */
package app.core2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class WorkerThread extends HandlerThread {

    public static  WorkerThread instance;
    public static volatile Handler handler;

    public WorkerThread() {
        super("BackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * handler is checked without the lock and set last, after start and getLooper, which waits for
     * the thread's looper, so a non-null handler is ready to use.
     */
    public static void ensureStarted() {
        if (handler == null) {
            synchronized (WorkerThread.class) {
                if (instance == null) {
                    instance = new WorkerThread();
                    instance.start();
                    handler = new Handler(instance.getLooper());
                }
            }
        }
    }

    public static void removeTask(Runnable task) {
        ensureStarted();
        handler.removeCallbacks(task);
    }

    public static void postTask(Runnable task) {
        ensureStarted();
        handler.post(task);
    }

    public static void postTaskDelayed(Runnable task, long delay) {
        ensureStarted();
        handler.postDelayed(task, delay);
    }
}
