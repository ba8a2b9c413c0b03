package com.mobile.indiapp.bean;

/**
 * A share target of the detail card: its name and icon, and its package when it is one app.
 */
public class ShareToApp {

    public String appName;
    public int appIconResId;
    public String packageName;

    public ShareToApp(String appName, int appIconResId, String packageName) {
        this.appName = appName;
        this.appIconResId = appIconResId;
        this.packageName = packageName;
    }
    public String getAppName() {
        return appName;
    }

    public int getAppIconResId() {
        return appIconResId;
    }

    public String getPackageName() {
        return packageName;
    }
}
