package org.chromium.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Test helper standing for WebView's BuildInfo: asks the application for its package name and that package's info. */
public class BuildInfo {

    public static String packageName(Context context) {
        return context.getPackageName();
    }

    public static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }
}
