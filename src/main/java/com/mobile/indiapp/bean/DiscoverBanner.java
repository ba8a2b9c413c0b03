/*
 * Holds the data of one banner entry, filled from JSON through Gson field names and annotations,
 * and passed between Android components as a Parcelable. Most fields are public and can also be
 * reached through plain getters and setters. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, since a Parcel carries no field names. adStaticsHelper is
 * never parcelled; getAdStaticsHelper rebuilds it when it is first needed.
 */
package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.ad.popup.AdStaticsHelper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixnobex.feature.ad.plugin.AdPluginObject;

public class DiscoverBanner implements Parcelable {
    public int id;
    public int contentType;
    public int publishId;
    public int bannerType;
    public int specialType;
    public int specialId;
    public int appType;
    public long updateTime;
    public long beginTime;
    public long endTime;
    public String detail;
    public String title;
    public String urltag;
    public String jumpUrl;     //banner jump URL
    public String picture;
    /**
     * Gson reads and writes this field under the JSON key "data-source", which cannot be used as a
     * Java identifier.
     */
    @SerializedName("data-source")
    public String dataSource;
    public String type;
    public String newVersionContent;

    public String packageName;
    public String deeplink;
    public int position;
    public String batchId;
    /**
     * With both flags false, adInfo is left out of JSON in both directions when Gson is built to
     * honour Expose. It is still written to the Parcel, as a Serializable.
     */
    @Expose(deserialize = false, serialize = false)
    public AdPluginObject adInfo;
    /**
     * Because it is transient, Gson's default settings skip this helper, and writeToParcel does
     * not write it. A banner rebuilt from JSON or from a Parcel therefore starts with it null.
     */
    @Expose(deserialize = false, serialize = false)
    public transient AdStaticsHelper adStaticsHelper;

    /**
     * Filled from the JSON key "auto_download". It is parcelled as an int, 1 for true and 0 for
     * false.
     */
    @SerializedName("auto_download")
    public boolean isDownloadImediately;

    public String getThird_content() {
        return third_content;
    }

    public void setThird_content(String third_content) {
        this.third_content = third_content;
    }

    public String third_content;

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public int businessType;

    public DiscoverBanner() {
    }

    /**
     * banner's content type
     */
    public static final int CONTENT_TYPE_WALLPAPER = 1;
    public static final int CONTENT_TYPE_APP = 2;
    public static final int CONTENT_TYPE_RINGTONE = 4;
    public static final int CONTENT_TYPE_MUSIC_ALBUM = 7;

    public void setPublishId(int publishId) {
        this.publishId = publishId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public String getUrltag() {
        return urltag;
    }

    public void setUrltag(String urltag) {
        this.urltag = urltag;
    }

    public int getContentType() {
        return contentType;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSpecialId() {
        return specialId;
    }

    public String getPicture() {
        return picture;
    }

    public int getAppType() {
        return appType;
    }

    public int getPublishId() {
        return publishId;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getBatchId() {
        return batchId;
    }

    /**
     * Creates the helper on first use and reuses it after that, so callers never get null back.
     * This also holds for banners rebuilt from a Parcel or from JSON.
     */
    public AdStaticsHelper getAdStaticsHelper() {
        if (adStaticsHelper == null) {
            adStaticsHelper = new AdStaticsHelper();
        }
        return adStaticsHelper;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.contentType);
        dest.writeInt(this.publishId);
        dest.writeInt(this.bannerType);
        dest.writeInt(this.specialType);
        dest.writeInt(this.specialId);
        dest.writeInt(this.appType);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.beginTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.detail);
        dest.writeString(this.title);
        dest.writeString(this.urltag);
        dest.writeString(this.jumpUrl);
        dest.writeString(this.picture);
        dest.writeString(this.dataSource);
        dest.writeString(this.type);
        dest.writeString(this.newVersionContent);
        dest.writeString(this.packageName);
        dest.writeString(this.deeplink);
        dest.writeInt(this.position);
        dest.writeString(this.batchId);
        dest.writeString(this.third_content);
        dest.writeInt(this.businessType);
        // adInfo goes through Java serialization, so AdPluginObject and everything it holds must
        // be Serializable. A null adInfo is written as null and read back as null.
        dest.writeSerializable(this.adInfo);
        dest.writeInt(this.isDownloadImediately ? 1 : 0);
    }

    /**
     * Reached through CREATOR when the system unparcels a banner. Each read must match the type of
     * the write at the same position: int for int, long for long, string for string.
     */
    public DiscoverBanner(Parcel in) {
        this.id = in.readInt();
        this.contentType = in.readInt();
        this.publishId = in.readInt();
        this.bannerType = in.readInt();
        this.specialType = in.readInt();
        this.specialId = in.readInt();
        this.appType = in.readInt();
        this.updateTime = in.readLong();
        this.beginTime = in.readLong();
        this.endTime = in.readLong();
        this.detail = in.readString();
        this.title = in.readString();
        this.urltag = in.readString();
        this.jumpUrl = in.readString();
        this.picture = in.readString();
        this.dataSource = in.readString();
        this.type = in.readString();
        this.newVersionContent = in.readString();
        this.packageName = in.readString();
        this.deeplink = in.readString();
        this.position = in.readInt();
        this.batchId = in.readString();
        this.third_content = in.readString();
        this.businessType = in.readInt();
        // Casts the deserialized object back to AdPluginObject; any other object in that slot
        // would fail here with ClassCastException.
        this.adInfo = (AdPluginObject) in.readSerializable();
        // Any stored value other than 1 reads back as false.
        this.isDownloadImediately = in.readInt() == 1;
    }

    /**
     * Parcelable requires this public static CREATOR. Android calls createFromParcel to unparcel
     * one banner and newArray to make a typed array.
     */
    public static final Creator<DiscoverBanner> CREATOR = new Creator<DiscoverBanner>() {
        @Override
        public DiscoverBanner createFromParcel(Parcel source) {
            return new DiscoverBanner(source);
        }

        @Override
        public DiscoverBanner[] newArray(int size) {
            return new DiscoverBanner[size];
        }
    };

    public AdPluginObject getAdInfo() {
        return this.adInfo;
    }

    public void setAdInfo(AdPluginObject adInfo) {
        this.adInfo = adInfo;
    }
}
