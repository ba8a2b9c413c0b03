/*
 * Holds one suggested app as Gson decodes it from the reply. Fields tagged with SerializedName
 * take the snake_case keys, and the others take keys equal to their field names. There are only
 * getters, so values come from decoding or from writing the public fields directly.
 */
package com.mobile.indiapp.bean;

import com.google.gson.annotations.SerializedName;

/**
 * An app suggested while typing a search, with what its download button needs, under the names of the app rows.
 */
public class SearchHintApp {

    public String packageName;
    public String title;
    public String icon;
    @SerializedName("app_type")
    public String appType;
    /**
     * size is kept as received text, apart from the numeric fileSize; neither is derived from the
     * other here.
     */
    public String size;
    /**
     * The reply's download_total lands in downloadAmount, so a search for the key by field name
     * will not find it.
     */
    @SerializedName("download_total")
    public String downloadAmount;
    @SerializedName("download_address")
    public String downloadAddress;
    @SerializedName("update_time")
    public String updateTime;
    /**
     * A reply without rate_score or rate_num leaves these at 0, because the fields have no other
     * starting value.
     */
    @SerializedName("rate_score")
    public float rateScore;
    @SerializedName("rate_num")
    public int rateNum;
    @SerializedName("version_name")
    public String versionName;
    /**
     * publishId and packageId are longs, unlike ScreenFolderRecentApp, where publishId is a
     * String.
     */
    public long publishId;
    public GzipInfo gzInfo;
    public long fileSize;
    public int styleType;
    @SerializedName("package_id")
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
