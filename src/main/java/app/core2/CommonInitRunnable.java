/*
 * Builds a CommonInitTask once in the constructor; run only forwards to it.
 */
package app.core2;

import android.app.Application;

public class CommonInitRunnable implements Runnable {

    public CommonInitTask task;

    public CommonInitRunnable(Application application) {
        task = new CommonInitTask(application);
    }

    @Override
    public void run() {
        task.run();
    }
}
