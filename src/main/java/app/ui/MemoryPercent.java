/*
 * Maps current memory availability to a percentage inside a caller's range, higher when less
 * memory is free; getLowPercent and getHighPercent use the ranges 65 to 75 and 85 to 95.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.mobile.indiapp.common.NineAppsApplication;

import app.storage.prefs.SystemInfo;

public class MemoryPercent {
    public static int getLowPercent() {
        return calculatePercent(65, 75);
    }

    /**
     * Get suitable percent according to memory info.
     */
    public static int getHighPercent() {
        return calculatePercent(85, 95);
    }

    /**
     * Calculate percent according to memory info with range [min, max].
     */
    public static int calculatePercent(int min, int max) {
        Context context = NineAppsApplication.getInstance();
        ActivityManager.MemoryInfo memoryInfo = SystemInfo.getMemoryInfo(context);
        long totalMem = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                totalMem = memoryInfo.totalMem;
            } catch (NoSuchFieldError e) {
                // field not available, fall back to the total memory below
            }
        }
        // A missing or zero totalMem falls back to SystemInfo's total.
        totalMem = (totalMem > 0) ? totalMem : SystemInfo.getTotalMemory();
        long memUnuse = memoryInfo.availMem;
        boolean isLow = memoryInfo.lowMemory;
        long threshold = memoryInfo.threshold;

        int percent = max;

        // Low memory, or free memory below the system threshold, keeps max; otherwise more than
        // half free gives min, and less scales linearly, e.g. 1 GB free of 4 GB in the high range
        // gives 85 + (int)(0.75 * 10) = 92.
        if (!isLow && memUnuse >= threshold) {
            float realpercent = (float) memUnuse * 1.f / (float) totalMem;
            if (realpercent > 0.5f) {
                percent = min;
            } else {
                percent = min + (int) ((1f - realpercent) * (max - min));
            }
        }
        return percent;
    }
}
