/*
 * Holds a process-wide flag that activateForFiveMinutes turns on and a main-thread task turns off
 * 300,000 ms later; each call posts its own reset, so a second call within the window is cleared
 * by the first call's timer.
 */
package app.ui;

import com.mobile.indiapp.common.BaseApplication;

public class DelayedFlag {
    public static volatile boolean active;

    public static boolean setActive(boolean active) {
        DelayedFlag.active = active;
        return active;
    }

    public static void activateForFiveMinutes() {
        active = true;
        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                setActive(false);
            }
        }, 5 * 60 * 1000L);
    }

    public static boolean isActive() {
        return active;
    }
}
