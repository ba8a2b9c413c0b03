/*
 * Holds the result of an installer check parsed from JSON: int status codes, plus helper methods
 * that turn those codes into booleans and hand out the app details only when they are usable.
 */
package com.mobile.indiapp.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class InstallerCheckResult {

    /**
     * 是不是白名单的应用 0为否。1为是
     */
    public int whiteList;
    /**
     * 查询状态 0：应用安全1：安装包病毒 2:请求接口异常
     */
    public int reqStatus;
    /**
     * 匹配到的病毒总数
     */
    public int malwareCount;
    /**
     * 是否为商务应用
     */
    public int business;

    /**
     * 是否是最新版本
     */
    public int isLatestVersion;

    /**
     * 应用是否被收录 0:未收录 1:已收录
     */
    public int isIncluded;

    @SerializedName("app")
    public AppDetails appDetails;

    /**
     * Each flag helper compares against one exact code: 1 for isLatestVersion and isIncluded, 2
     * for business. Any other value, including the default 0, gives false.
     */
    public boolean canUpdate() {
        return isLatestVersion == 1;
    }

    public boolean isIncluded() {
        return isIncluded == 1;
    }

    /**
     * Returns null unless the details exist and both the publish id and the download address are
     * non-empty, so a caller needs only one null check.
     */
    public AppDetails getAppDetails() {
        if (appDetails != null && !TextUtils.isEmpty(appDetails.getPublishId())
                && !TextUtils.isEmpty(appDetails.getDownloadAddress())) {
            return appDetails;
        }
        return null;
    }

    public boolean isBusiness() {
        return business == 2;
    }

    /**
     * Needs status 1 together with at least one matched malware entry.
     */
    public boolean isHarmful() {
        return reqStatus == 1 && malwareCount > 0;
    }

    @Override
    public String toString() {
        return "InstallerCheckResult{" +
                "whiteList=" + whiteList +
                ", reqStatus=" + reqStatus +
                ", malwareCount=" + malwareCount +
                ", business=" + business +
                ", isLatestVersion=" + isLatestVersion +
                ", isIncluded=" + isIncluded +
                '}';
    }
}
