package com.xapk.core;

import android.os.Build;

/**
 * Which maker's system the device runs, read from the build's manufacturer.
 */
public class RomUtils {

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
