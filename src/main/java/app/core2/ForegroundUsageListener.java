/*
 * Measures how long the app stays in the foreground. onForeground stamps a start from
 * elapsedRealtime, saves the wall-clock time in app prefs and reports the foreground event.
 * onBackground reports the elapsed time through AppUsageStats and resets the start to 0.
 */
package app.core2;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import app.usage.AppUsageStats;
import app.util2.PrefsStore;

public class ForegroundUsageListener implements ActivityTracker.ForegroundListener {

    public final static String logTag = "l";

    public long foregroundStartTime;

    public ForegroundUsageListener() {
    }

    @Override
    public void onForeground(Activity a) {
        Log.d(logTag, "onForeground -> " + a.getClass().getName());

        foregroundStartTime = SystemClock.elapsedRealtime();
        saveForegroundTime(a);

        AppUsageStats.reportAppForeground();
    }

    @Override
    public void onBackground(Activity a) {
        Log.d(logTag, "onBackground -> " + a.getClass().getName());

        if (a != null) {
            a.isFinishing();
        }

        reportUsage(foregroundStartTime);
        foregroundStartTime = 0;
    }

    public final void saveForegroundTime(Activity a) {
        PrefsStore.putLongInAppPrefs(a, "key_foreground_time", System.currentTimeMillis());
    }

    /**
     * Example: a start of 5000 with now at 65000 gives 60000 ms, which AppUsageStats reports as 60
     * seconds; a negative start sends nothing.
     */
    public final void reportUsage(long foregroundStartTime) {
        if (foregroundStartTime < 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - foregroundStartTime;

        AppUsageStats.reportAppBackground(duration);
    }
}
