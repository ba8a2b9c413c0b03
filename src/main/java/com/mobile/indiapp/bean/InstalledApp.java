/*
 * Record of an app installed through the store: package, title, icon, when it was installed and
 * first opened, and flags for being opened, being a business app, still being present the next
 * day, and a dataChanged flag. Every field is public and also reached through a plain getter and
 * setter, with no checks or derived values.
 */
package com.mobile.indiapp.bean;

/**
 * An app installed through the store, kept to tell when it is first opened and kept on the next day.
 */
public class InstalledApp {

    public String packageName;
    public String title;
    public String iconUrl;
    /**
     * Both times are 0 on a new object until a setter or parser fills them; nothing here fixes
     * their unit.
     */
    public long installedTime;
    public long activatedTime;
    /**
     * activated and activatedTime are set independently; nothing here keeps the flag and the time
     * in step.
     */
    public boolean activated;
    public boolean business;
    public boolean liveNextDay;
    public boolean dataChanged;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public long getInstalledTime() {
        return installedTime;
    }

    public void setInstalledTime(long installedTime) {
        this.installedTime = installedTime;
    }

    public long getActivatedTime() {
        return activatedTime;
    }

    public void setActivatedTime(long activatedTime) {
        this.activatedTime = activatedTime;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isBusiness() {
        return business;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    public boolean isLiveNextDay() {
        return liveNextDay;
    }

    public void setLiveNextDay(boolean liveNextDay) {
        this.liveNextDay = liveNextDay;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
