package com.mobile.indiapp.appdetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag shown on the app detail page: 1 recently updated (timeType), 2 the app's category (id),
 * 3 a smart tag from the server (smartTags of AppDetails, id of its aggregation page).
 */
public class AppTag implements Parcelable {

    public String tag;
    public int type;
    public int id;
    public int timeType;
    public String appType;

    public AppTag() {
    }

    public AppTag(String tag, int type) {
        this.tag = tag;
        this.type = type;
    }

    public AppTag(Parcel in) {
        tag = in.readString();
        type = in.readInt();
        id = in.readInt();
        timeType = in.readInt();
        appType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeInt(timeType);
        dest.writeString(appType);
    }

    public static final Creator<AppTag> CREATOR = new Creator<AppTag>() {
        @Override
        public AppTag createFromParcel(Parcel in) {
            return new AppTag(in);
        }

        @Override
        public AppTag[] newArray(int size) {
            return new AppTag[size];
        }
    };
}
