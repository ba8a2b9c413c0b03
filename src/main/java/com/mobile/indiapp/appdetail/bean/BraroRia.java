/*
 * Parcelable holder for a video item's name, URLs, ids, duration and publish time. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR uses
 * that constructor. Two formatters render duration as minutes and zero-padded seconds.
 */
package com.mobile.indiapp.appdetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BraroRia implements Parcelable {

    public String name;
    public String thumbImageUrl;
    public int giftVideoId;
    public String resourceUrl;
    public String youtubePlayUrl;
    public String urlTag;
    public int duration;
    public long publishTime;


    /**
     * The read order must stay identical to writeToParcel; changing a field in one place alone
     * shifts every following value.
     */
    public BraroRia(Parcel in) {
        name = in.readString();
        thumbImageUrl = in.readString();
        giftVideoId = in.readInt();
        resourceUrl = in.readString();
        youtubePlayUrl = in.readString();
        urlTag = in.readString();
        duration = in.readInt();
        publishTime = in.readLong();
    }

    /**
     * Treats duration as seconds: 125 gives "2:05" and 7 gives "0:07", while 0 returns "0" rather
     * than "0:00".
     */
    public String formatDuration() {
        if (duration == 0){
            return "0";
        }

        String secondStr = String.valueOf(duration % 60);
        if (duration % 60 < 10) {
            secondStr = "0" + duration % 60;
        }

        return duration / 60 + ":" + secondStr;
    }

    /**
     * Same split as formatDuration with marks instead of a colon: 125 gives 2'05".
     */
    public String formatDurationWithMarks() {
        if (duration == 0){
            return "0";
        }

        String secondStr = String.valueOf(duration % 60);
        if (duration % 60 < 10) {
            secondStr = "0" + duration % 60;
        }

        return duration / 60 + "'" + secondStr + "\"";
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(thumbImageUrl);
        dest.writeInt(giftVideoId);
        dest.writeString(resourceUrl);
        dest.writeString(youtubePlayUrl);
        dest.writeString(urlTag);
        dest.writeInt(duration);
        dest.writeLong(publishTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android builds BraroRia instances from a Parcel through this public static CREATOR field.
     */
    public static final Creator<BraroRia> CREATOR = new Creator<BraroRia>() {
        @Override
        public BraroRia createFromParcel(Parcel in) {
            return new BraroRia(in);
        }

        @Override
        public BraroRia[] newArray(int size) {
            return new BraroRia[size];
        }
    };
}
