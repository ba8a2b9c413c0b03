/*
 * Keeps the last battery level, charger state and temperature from ACTION_BATTERY_CHANGED intents
 * passed to onReceive, and forwards each received intent to registered BatteryListener observers.
 * The readings live in static fields. While a field still holds -1, meaning no broadcast has been
 * seen yet, the getters return defaults instead.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.callback.ObserverList;
import app.util2.LogUtils;

/**
 * Monitor for battery information.
 */
public class BatteryMonitor extends ObserverList<BatteryMonitor.BatteryListener>{
    public static final String TAG = "b";

    public static int level = -1; //  0 ~ 100
    public static int plugged = -1; // 0 - none, 1 - AC, 2 - USB
    public static int temperature = -1; // degrees, -1 until known
    /**
     * Instance field, unlike the readings; true when the last battery broadcast reported a
     * different plugged value than the one before it.
     */
    public boolean pluggedChanged;
    public static BatteryMonitor sInstance;

    public BatteryMonitor() {
        new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        pluggedChanged = false;
    }

    public static BatteryMonitor getInstance() {
        if (sInstance == null) {
            synchronized (BatteryMonitor.class) {
                if (sInstance == null) {
                    sInstance = new BatteryMonitor();
                }
            }
        }
        return sInstance;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra("scale", 100);
            // A raw level of 45 on a scale of 50 gives 4500 / 50 = 90; integer division truncates
            // any fraction.
            level = (rawLevel * 100) / scale;
            int lastPlugged = plugged;
            // Compared before plugged is overwritten; on the first broadcast plugged is still -1,
            // so any reported value counts as a change.
            pluggedChanged = lastPlugged != intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // The extra is in tenths of a degree Celsius, so 315 becomes 31.
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
            LogUtils.logVerbose(TAG, "ACTION_BATTERY_CHANGED -> level " + level + " plugged " + plugged);
        }

        // Runs for any non-null intent; for another action, pluggedChanged keeps its value from
        // the last battery broadcast.
        synchronized (observers) {
            for (BatteryListener listener : observers) {
                listener.onBatteryChanged(context, intent, pluggedChanged);
            }
        }
    }

    // 0 - none, 1 - AC, 2 - USB
    public final int getPlugged() {
        int got = plugged;
        if (got == -1) return 0;
        return got;
    }

    public int getTemperature() {
        int got = temperature;
        if (got == -1) return 50;
        return got;
    }

    public boolean isPlugged() {
        return getPlugged() > 0;
    }

    //  0 ~ 100
    public int getLevel() {
        int got = level;
        if (got == -1) return 50;
        return got;
    }

    public interface BatteryListener {
        /**
         * Invoked when battery status is changed.
         * @param intent The intent carrying battery status.
         * @param pluggedChanged Set true if current battery plugged info is changed.
         */
        void onBatteryChanged(Context context, Intent intent, boolean pluggedChanged);
    }
}
