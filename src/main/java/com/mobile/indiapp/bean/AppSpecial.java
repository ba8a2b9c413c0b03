/*
 * Holds one special topic, a themed set of apps, as filled by Gson from JSON fields and annotated
 * keys. It can be passed between components as a Parcelable. Besides the server data it keeps
 * transient paging state for the topic's list screen: a page counter, the scroll offset and
 * position, and a cached comma-joined list of first-page item ids. Two instances are equal when
 * their ids are equal, and the hash comes from the same id.
 */
package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.prinerel.model.home.PageNext;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题类
 **/
public class AppSpecial implements Parcelable {
    public static final int APP_TYPE = 6;   // 软件
    public static final int GAME_TYPE = 7;   // 游戏

    /**
     * Rebuilds instances through the Parcel constructor, so reads happen in the order
     * writeToParcel used.
     */
    public static final Creator<AppSpecial> CREATOR = new Creator<AppSpecial>() {
        @Override
        public AppSpecial createFromParcel(Parcel in) {
            return new AppSpecial(in);
        }

        @Override
        public AppSpecial[] newArray(int size) {
            return new AppSpecial[size];
        }
    };

    public int hotFeatured;
    public int specialType;
    /**
     * The JSON key contains a hyphen, which cannot be a Java field name, so the annotation maps it
     * onto dataSource.
     */
    @SerializedName("data-source")
    public String dataSource;
    public String webView;
    public long id;
    public String picture;
    public String title;
    public String style;
    public String description;
    // 是否显示市场
    public int showgp;
    // app种类
    public int appType;   // 软件 or 游戏
    public String hotFeaturedPicUrl;
    public List<AppDetails> apps;

    // 天天推荐,默认为 false
    public boolean daily3;

    // 二级页头部的背景图
    public String bgImgUrl;

    // app名字颜色
    public String appNameColor;

    // app大小颜色
    public String appSizeColor;

    // 背景是否加载成功
    public boolean IsBgImgLoaded;

    /**
     * pageNext is sent over a parcel as a Serializable, not as a Parcelable.
     */
    @SerializedName("pageNext")
    public PageNext mPageNext;
    @SerializedName("app_category")
    public String appCategory;

    /**
     * Gson skips transient fields by default, and writeToParcel does not write these, so an
     * instance made from JSON or a parcel starts again at these initial values.
     */
    public transient boolean isLoading = false;
    /**
     * incrementPage raises it by one per call, so the first call after construction gives 3;
     * setPage replaces it outright.
     */
    public transient int mPage = 2; // 默认值为2
    // 专题列表页上拉数据的起始属性
    public transient int lastOffset = 0;
    public transient int lastPosition = 0;
    /**
     * The empty string means "not yet computed": getFirstPageItemids fills it on first use and
     * then returns the cached text.
     */
    public transient String mFirstPageItemids = "";
    // 专题是否更新
    public boolean dataChanged;

    public boolean isDaily3() {
        return daily3;
    }

    public void setDaily3(boolean daily3) {
        this.daily3 = daily3;
    }

    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHotFeaturedPicUrl() {
        return hotFeaturedPicUrl;
    }

    public void setHotFeaturedPicUrl(String hotFeaturedPicUrl) {
        this.hotFeaturedPicUrl = hotFeaturedPicUrl;
    }

    public List<AppDetails> getApps() {
        return apps;
    }

    public void setApps(List<AppDetails> apps) {
        this.apps = apps;
    }

    public String getBgImgUrl() {
        return bgImgUrl;
    }

    public void setBgImgUrl(String bgImgUrl) {
        this.bgImgUrl = bgImgUrl;
    }

    public String getAppNameColor() {
        return appNameColor;
    }

    public String getAppSizeColor() {
        return appSizeColor;
    }

    public int getAppType() {
        return appType;
    }

    public boolean isBgImgLoaded() {
        return IsBgImgLoaded;
    }

    public void setBgImgLoaded(boolean isBgImgLoaded) {
        IsBgImgLoaded = isBgImgLoaded;
    }

    public PageNext getPageNext() {
        return mPageNext;
    }

    public void setPageNext(PageNext mPageNext) {
        this.mPageNext = mPageNext;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    /**
     * For example, a fresh instance goes from page 2 to page 3 after one call.
     */
    public void incrementPage() {
        this.mPage += 1;
    }

    public int getLastOffset() {
        return lastOffset;
    }

    public void setLastOffset(int lastOffset) {
        this.lastOffset = lastOffset;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * A null list and an empty list both count as empty.
     */
    public boolean isItemsEmpty() {
        return apps == null || apps.isEmpty();
    }

    /**
     * Builds the id string once, skipping apps whose item id is empty, and joins the rest with
     * commas. Ids "a", "", "b" give "a,b". apps must be non-null while the cache is empty. If
     * every id is empty the result is "", so the next call scans the list again.
     */
    public String getFirstPageItemids() {
        if (TextUtils.isEmpty(mFirstPageItemids)) {
            List<String> itemIds = new ArrayList<>();
            for (AppDetails details : apps) {
                String itemId = details.getItemId();
                if (!TextUtils.isEmpty(itemId)) {
                    itemIds.add(itemId);
                }
            }
            mFirstPageItemids = android.text.TextUtils.join(",", itemIds);
        }
        return mFirstPageItemids;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back in the same order,
     * so a field added in one place must be added at the same spot in the other. appCategory,
     * dataChanged and the transient paging fields are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.hotFeatured);
        dest.writeInt(this.specialType);
        dest.writeString(this.dataSource);
        dest.writeString(this.webView);
        dest.writeLong(this.id);
        dest.writeString(this.picture);
        dest.writeString(this.title);
        dest.writeString(this.style);
        dest.writeString(this.description);
        dest.writeInt(this.showgp);
        dest.writeInt(this.appType);
        dest.writeString(this.hotFeaturedPicUrl);
        // Pairs with createTypedArrayList(AppDetails.CREATOR) on the reading side; a null list is
        // written with a marker and read back as null.
        dest.writeTypedList(this.apps);
        // Booleans travel as a single byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        dest.writeByte(daily3 ? (byte) 1 : (byte) 0);
        dest.writeString(this.bgImgUrl);
        dest.writeString(this.appNameColor);
        dest.writeString(this.appSizeColor);
        dest.writeByte(isBgImgLoaded() ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.mPageNext);
    }

    public AppSpecial() {
    }

    /**
     * Field for field, this mirrors writeToParcel. A mismatch in order or type would shift every
     * later read.
     */
    public AppSpecial(Parcel in) {
        this.hotFeatured = in.readInt();
        this.specialType = in.readInt();
        this.dataSource = in.readString();
        this.webView = in.readString();
        this.id = in.readLong();
        this.picture = in.readString();
        this.title = in.readString();
        this.style = in.readString();
        this.description = in.readString();
        this.showgp = in.readInt();
        this.appType = in.readInt();
        this.hotFeaturedPicUrl = in.readString();
        this.apps = in.createTypedArrayList(AppDetails.CREATOR);
        this.daily3 = in.readByte() != 0;
        this.bgImgUrl = in.readString();
        this.appNameColor = in.readString();
        this.appSizeColor = in.readString();
        this.IsBgImgLoaded = in.readByte() != 0;
        // The cast relies on writeToParcel having stored a PageNext, or null, through
        // writeSerializable.
        this.mPageNext = (PageNext) in.readSerializable();
    }

    /**
     * Keeps only the low 32 bits of the long id, for example id 4294967297 (2^32 + 1) hashes to 1.
     * Equal ids still give equal hashes, which agrees with equals.
     */
    @Override
    public int hashCode() {
        return (int) id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // The exact-class check means a subclass instance is never equal to an AppSpecial, even
        // with the same id.
        if ((obj == null) || (obj.getClass() != AppSpecial.class)) {
            return false;
        }
        AppSpecial appSpecial = (AppSpecial) obj;
        return id == appSpecial.id;
    }
}
