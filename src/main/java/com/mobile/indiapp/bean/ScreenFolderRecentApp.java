/*
 * A plain holder for one recent app of the screen folder. Its public fields each have a matching
 * getter and setter, so callers may read or write it either way. No method here checks, orders or
 * derives any value.
 */
package com.mobile.indiapp.bean;

/**
 * An app of the screen folder's recent list: downloaded or installed, from the store or from ads.
 */
public class ScreenFolderRecentApp {

    public String packageName;
    /**
     * publishId is kept as text here, while SearchHintApp holds its publishId as a long, so
     * matching the two needs a conversion.
     */
    public String publishId;
    public String title;
    public String iconUrl;
    /**
     * The three times are bare longs, each set on its own; nothing here relates them or requires
     * one to come before another.
     */
    public long downloadedTime;
    public long installedTime;
    public long lastUpdateTime;
    /**
     * source is a bare int whose values are given meaning wherever it is set; nothing here limits
     * its range.
     */
    public int source;
    /**
     * Both flags start false, so a record filled without these setters reads as not activated and
     * not business.
     */
    public boolean activated;
    public boolean business;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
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

    public long getDownloadedTime() {
        return downloadedTime;
    }

    public void setDownloadedTime(long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }

    public long getInstalledTime() {
        return installedTime;
    }

    public void setInstalledTime(long installedTime) {
        this.installedTime = installedTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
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
}
