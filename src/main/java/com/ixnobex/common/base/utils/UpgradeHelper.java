package com.ixnobex.common.base.utils;

import android.content.Context;

/**
 * Whether the app can be upgraded through the store that installed it (Google Play) rather than
 * by downloading the new APK itself.
 */
public class UpgradeHelper {

    public static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static boolean canUpgrade(Context context) {
        try {
            return PLAY_STORE_PACKAGE.equals(context.getPackageManager()
                    .getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }
}
