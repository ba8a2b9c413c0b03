/*
 * Carries the details of a share request, twelve string fields, across Android component
 * boundaries as a Parcelable. Each field is public and also has a plain getter and setter, so
 * callers can fill it either way before it is parcelled. writeToParcel and the Parcel constructor
 * are a matched pair that write and read the fields in one fixed sequence. CREATOR rebuilds
 * instances through that constructor.
 */
package com.mobile.indiapp.biz.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareRequestParam implements Parcelable{
    /**
     * Every field is a String, including the size, count and id values, so no parsing or range
     * checks happen here and any of them may be null.
     */
    public String activityName;
    public String publishId;
    public String packageName;
    public String appName;
    public String resourceType;
    public String entrance;
    public String appSize;
    public String imgUrl;
    public String shareTimes;
    public String packageId;
    public String markDesc;
    public String markDescSec;

    public String getActivityName() {
        return activityName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getEntrance() {
        return entrance;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMarkDesc() {
        return markDesc;
    }

    public String getMarkDescSec() {
        return markDescSec;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPublishId() {
        return publishId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getShareTimes() {
        return shareTimes;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setMarkDesc(String markDesc) {
        this.markDesc = markDesc;
    }

    public void setMarkDescSec(String markDescSec) {
        this.markDescSec = markDescSec;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setShareTimes(String shareTimes) {
        this.shareTimes = shareTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.activityName);
        dest.writeString(this.publishId);
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeString(this.resourceType);
        dest.writeString(this.entrance);
        dest.writeString(this.appSize);
        dest.writeString(this.imgUrl);
        dest.writeString(this.shareTimes);
        dest.writeString(this.packageId);
        dest.writeString(this.markDesc);
        dest.writeString(this.markDescSec);
    }

    /**
     * Empty constructor for callers that fill fields through the setters or directly.
     */
    public ShareRequestParam() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them. For example, the third
     * value read goes into packageName because packageName was the third written.
     */
    public ShareRequestParam(Parcel in) {
        this.activityName = in.readString();
        this.publishId = in.readString();
        this.packageName = in.readString();
        this.appName = in.readString();
        this.resourceType = in.readString();
        this.entrance = in.readString();
        this.appSize = in.readString();
        this.imgUrl = in.readString();
        this.shareTimes = in.readString();
        this.packageId = in.readString();
        this.markDesc = in.readString();
        this.markDescSec = in.readString();
    }

    /**
     * Lets the platform rebuild single instances and typed arrays when unparcelling. The static
     * field must be named CREATOR for the platform to find it.
     */
    public static final Creator<ShareRequestParam> CREATOR = new Creator<ShareRequestParam>() {
        @Override
        public ShareRequestParam createFromParcel(Parcel source) {
            return new ShareRequestParam(source);
        }

        @Override
        public ShareRequestParam[] newArray(int size) {
            return new ShareRequestParam[size];
        }
    };
}
