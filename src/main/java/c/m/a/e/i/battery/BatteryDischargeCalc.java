package c.m.a.e.i.battery;

import android.content.Context;
import android.os.BatteryManager;

import app.core2.AppContextHolder;

/**
 * Time left until the battery is full, from the system's estimate.
 */
public class BatteryDischargeCalc {

    /** Minutes until full charge; 0 or less when unknown or full. */
    public static long getCurrentDischarge() {
        BatteryManager bm = (BatteryManager) AppContextHolder.getAppContext().getSystemService(Context.BATTERY_SERVICE);
        long millis = bm == null ? -1 : bm.computeChargeTimeRemaining();
        return millis <= 0 ? 0 : millis / 60000L;
    }
}
