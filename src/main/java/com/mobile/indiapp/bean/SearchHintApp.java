package com.mobile.indiapp.bean;

/**
 * An app suggested while typing a search, with what its download button needs.
 */
public class SearchHintApp {

    public String packageName;
    public String title;
    public String icon;
    public String appType;
    public String size;
    public String downloadAmount;
    public String downloadAddress;
    public String updateTime;
    public float rateScore;
    public int rateNum;
    public String versionName;
    public long publishId;
    public GzipInfo gzInfo;
    public long fileSize;
    public int styleType;
    public long packageId;
    public int searchHitType;

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getAppType() {
        return appType;
    }

    public String getSize() {
        return size;
    }

    public String getDownloadAmount() {
        return downloadAmount;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public float getRateScore() {
        return rateScore;
    }

    public int getRateNum() {
        return rateNum;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getPublishId() {
        return publishId;
    }

    public GzipInfo getGzInfo() {
        return gzInfo;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getStyleType() {
        return styleType;
    }

    public long getPackageId() {
        return packageId;
    }

    public int getSearchHitType() {
        return searchHitType;
    }
}
