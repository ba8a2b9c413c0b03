package app.update;

import app.stat2.StatisticsManager;
import app.util2.PrefsStore;

import com.mobile.indiapp.common.NineAppsApplication;

/**
 * Counts events in preferences and reports the count to statistics.
 */
public class CounterUtils {

    /**
     * A static int, so it is 0 unless assigned.
     */
    public static int defaultCount;

    public static void incrementCount(String prefsKey) {
        incrementCountBy(prefsKey, defaultCount); // default counter starts at 0
    }

    public static void incrementCountBy(String prefsKey, int defaultCount) {
        // defaultCount applies only when the key is absent: an absent key with default 5 stores 6.
        int count = PrefsStore.getInt(NineAppsApplication.getAppContext(), prefsKey, defaultCount);
        PrefsStore.putInt(NineAppsApplication.getAppContext(), prefsKey, count + 1);
    }

    // Parameter 'statisticsParam' should contain "{count}" where the digit count will be replaced.
    public static void reportCount(String prefsKey, String statisticsParam, int defaultCount) {
        int count = PrefsStore.getInt(NineAppsApplication.getAppContext(), prefsKey, defaultCount);
        // Without the placeholder nothing is reported and the count is kept. With it, the count
        // resets to 0 after reporting.
        if (statisticsParam.contains("{count}")) {
            StatisticsManager.getInstance().reportEvent("10010", statisticsParam.replace("{count}", String.valueOf(count)));
            PrefsStore.putInt(NineAppsApplication.getAppContext(), prefsKey, 0);
        }
    }

    public static void reportAndResetCount(String prefsKey, String statisticsParam) {
        reportCount(prefsKey, statisticsParam, defaultCount);
    }
}
