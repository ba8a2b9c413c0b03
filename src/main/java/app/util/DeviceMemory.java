package app.util;

import android.app.ActivityManager;
import android.content.Context;

import com.mobile.indiapp.common.NineAppsApplication;

/**
 * The device's free memory, and which uri schemes reach the network.
 */
public final class DeviceMemory {

    /**
     * The memory available to apps, in MB.
     */
    public static long getAvailableMemory() {
        ActivityManager am = (ActivityManager) NineAppsApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem / (1024 * 1024);
    }

    public static boolean isNetworkScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
