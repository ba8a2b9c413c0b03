package app.stat.report.locker;

import android.os.SystemClock;

import app.stat2.StatisticsManager;

/**
 * Stats of the charging locker screen: its state when it starts, its menu clicks, and how long it
 * was shown before an action (type and action as the screen numbers them, time since it resumed).
 */
public class LockerReporter {

    public static void reportLockerState(boolean charging) {
        StatisticsManager.getInstance().logAction("locker_state", "charging", charging ? "1" : "0");
    }

    public static void reportMenuClick() {
        StatisticsManager.getInstance().logAction("locker_menu_click");
    }

    public static void reportMenuItemClick() {
        StatisticsManager.getInstance().logAction("locker_menu_item_click");
    }

    public static void report(int type, int action, long resumeTime) {
        long duration = resumeTime > 0 ? SystemClock.elapsedRealtime() - resumeTime : 0;
        StatisticsManager.getInstance().logAction("locker", "type", String.valueOf(type),
                "locker_action", String.valueOf(action), "duration", String.valueOf(duration));
    }
}
