/*
 * Home feed content card as the card API delivers it, with public fields filled by parsing and
 * read through getters. The Parcel constructor and writeToParcel mirror each other field for
 * field, so a card with its nested AppDetails and Avatar can go through a Parcel and come back
 * whole; CREATOR rebuilds it. The display window (showTimeStart, showTimeEnd), maxShowCount and
 * needAppInstalledAppName are only carried here; nothing in this class checks them.
 */
package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A content card of the home feed (app, banner, avatar or video card) as the card API sends it: the
 * card's own look and link, the app it promotes, and the rules for when it may show.
 */
public class ContentCard implements Parcelable {

    public int id;
    /**
     * Besides app and videoUrl, the only field with a setter, so it can be overwritten after
     * parsing; it is parceled, so a changed value survives the trip.
     */
    public String batchId;
    public int businessType;
    public String title;
    public String cardBg;
    public AppDetails app;
    public String appIconUrl;
    public String videoUrl;
    public String videoTotalTime;
    public String deeplink;
    public String playToolTips;
    public Avatar avatar;
    public List<String> appTagWords;
    public int isFilterApp;
    public String cardPosition;
    public String moreClickShowPage;
    public String needAppInstalledAppName;
    public int maxShowCount;
    public long showTimeStart;
    public long showTimeEnd;
    public int updateCount;

    public ContentCard() {
    }

    public int getId() {
        return id;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public int getBusinessType() {
        return businessType;
    }

    public String getTitle() {
        return title;
    }

    public String getCardBg() {
        return cardBg;
    }

    public void setApp(AppDetails app) {
        this.app = app;
    }

    public List<String> getAppTagWords() {
        return appTagWords;
    }

    public AppDetails getApp() {
        return app;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoTotalTime() {
        return videoTotalTime;
    }

    public String getMoreClickShowPage() {
        return moreClickShowPage;
    }

    public String getNeedAppInstalledAppName() {
        return needAppInstalledAppName;
    }

    public int getMaxShowCount() {
        return maxShowCount;
    }

    public long getShowTimeStart() {
        return showTimeStart;
    }

    public long getShowTimeEnd() {
        return showTimeEnd;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    /**
     * Order must match writeToParcel exactly: isFilterApp comes before avatar here although avatar
     * is declared first, so the parcel order, not the declaration order, is what both sides must
     * keep.
     */
    public ContentCard(Parcel in) {
        id = in.readInt();
        batchId = in.readString();
        businessType = in.readInt();
        title = in.readString();
        cardBg = in.readString();
        // Uses AppDetails' class loader so the nested object's CREATOR can be found; a null app
        // written by writeParcelable comes back as null.
        app = in.readParcelable(AppDetails.class.getClassLoader());
        appIconUrl = in.readString();
        videoUrl = in.readString();
        videoTotalTime = in.readString();
        deeplink = in.readString();
        playToolTips = in.readString();
        isFilterApp = in.readInt();
        avatar = in.readParcelable(Avatar.class.getClassLoader());
        // Pairs with writeStringList; gives a new ArrayList, or null when a null list was written.
        appTagWords = in.createStringArrayList();
        cardPosition = in.readString();
        moreClickShowPage = in.readString();
        needAppInstalledAppName = in.readString();
        maxShowCount = in.readInt();
        // Both window bounds are longs read with readLong to match writeLong; reading either as an
        // int would misalign every value after it.
        showTimeStart = in.readLong();
        showTimeEnd = in.readLong();
        updateCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(batchId);
        dest.writeInt(businessType);
        dest.writeString(title);
        dest.writeString(cardBg);
        // Writes the class name then the object, or a null marker when app is null, which is what
        // readParcelable expects.
        dest.writeParcelable(app, flags);
        dest.writeString(appIconUrl);
        dest.writeString(videoUrl);
        dest.writeString(videoTotalTime);
        dest.writeString(deeplink);
        dest.writeString(playToolTips);
        dest.writeInt(isFilterApp);
        dest.writeParcelable(avatar, flags);
        dest.writeStringList(appTagWords);
        dest.writeString(cardPosition);
        dest.writeString(moreClickShowPage);
        dest.writeString(needAppInstalledAppName);
        dest.writeInt(maxShowCount);
        dest.writeLong(showTimeStart);
        dest.writeLong(showTimeEnd);
        dest.writeInt(updateCount);
    }

    public static final Creator<ContentCard> CREATOR = new Creator<ContentCard>() {
        @Override
        public ContentCard createFromParcel(Parcel in) {
            return new ContentCard(in);
        }

        @Override
        public ContentCard[] newArray(int size) {
            return new ContentCard[size];
        }
    };

    /** The author shown on an avatar card: picture and name. */
    public static class Avatar implements Parcelable {
        public String picUrl;
        public String name;

        public Avatar() {
        }

        /**
         * Reads picUrl then name, the order writeToParcel below writes them; either may be null.
         */
        public Avatar(Parcel in) {
            picUrl = in.readString();
            name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(picUrl);
            dest.writeString(name);
        }

        public static final Creator<Avatar> CREATOR = new Creator<Avatar>() {
            @Override
            public Avatar createFromParcel(Parcel in) {
                return new Avatar(in);
            }

            @Override
            public Avatar[] newArray(int size) {
                return new Avatar[size];
            }
        };
    }
}
