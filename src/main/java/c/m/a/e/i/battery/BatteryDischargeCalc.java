package c.m.a.e.i.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.core2.AppContextHolder;

/**
 * Time left until the battery is full, from the system's estimate.
 */
public class BatteryDischargeCalc {

    /** Where the system gives no estimate, a whole charge is taken to last this long. */
    public static final long FULL_CHARGE_MINUTES = 120;

    /** Minutes until full charge; 0 when full. An unknown estimate is worked out from the battery's level and scale. */
    public static long getCurrentDischarge() {
        Context context = AppContextHolder.getAppContext();
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        long millis = bm == null ? -1 : bm.computeChargeTimeRemaining();
        if (millis > 0) {
            return millis / 60000L;
        }
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? 0 : (scale - level) * FULL_CHARGE_MINUTES / scale;
    }
}
