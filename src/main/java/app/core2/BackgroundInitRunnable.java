/*
 * Builds a BackgroundInitTask for the given Application at construction, and run only forwards to
 * that task.
 */
package app.core2;

import android.app.Application;

public class BackgroundInitRunnable implements Runnable {

    public BackgroundInitTask task;

    public BackgroundInitRunnable(Application application) {
        task = new BackgroundInitTask(application);
    }

    @Override
    public void run() {
        task.run();
    }
}
