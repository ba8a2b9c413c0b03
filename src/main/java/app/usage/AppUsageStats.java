/*
 * Sends two statistics events through StatisticsManager, each also logged: one without parameters
 * when the app comes forward, and one carrying total_time when it goes back.
 */
package app.usage;

import app.stat2.StatisticsManager;
import app.util2.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the app moving to the foreground and to the background
 */

public class AppUsageStats {

    public static void reportAppForeground() {
        StatisticsManager.getInstance().reportWithParams("10010", "300_1_0_0_0",
                null, null);
        LogUtils.logInfo("AppUsageStatisc", "app in foreground");
    }

    public static void reportAppBackground(long duration) {
        if (duration < 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Integer division drops the remainder, so 59999 ms is reported as total_time "59".
        long seconds = duration / 1000;
        params.put("total_time", String.valueOf(seconds));
        StatisticsManager.getInstance().reportWithParams("10010", "300_2_0_0_0",
                null, params);
        LogUtils.logInfo("AppUsageStatisc", "app in background, total_time:" + seconds);
    }
}
