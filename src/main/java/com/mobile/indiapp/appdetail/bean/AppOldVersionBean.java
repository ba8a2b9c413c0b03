/*
 * Holds the fields of one earlier-version entry. Every field except packageName has only a getter,
 * so nothing in this class sets them, and fields that never receive a value stay null or 0. size
 * and updateTime are kept as strings, islatest as a long and versionCode as an int.
 */
package com.mobile.indiapp.appdetail.bean;

/**
 * One earlier version of an app, as listed by OldVersionRequest.
 */
public class AppOldVersionBean {
    private long packageId;
    private String packageName;
    private String title;
    private String icon;
    private String versionName;
    private int versionCode;
    private String size;
    private String updateTime;
    private String downloadUrl;
    private long islatest;

    public long getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getSize() {
        return size;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getIslatest() {
        return islatest;
    }
}
