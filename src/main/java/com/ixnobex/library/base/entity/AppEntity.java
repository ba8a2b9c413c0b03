package com.ixnobex.library.base.entity;

/**
 * The installed app's package and version as read from the package manager.
 */
public class AppEntity {
    public String packageName;
    public String appVer;
    public int versionCode;

    public String getAppVer() {
        return appVer;
    }
}
