/*
 * Carries an icon URL, a bigger icon URL, a title, text content and an id, and moves them between
 * components as a Parcelable. HomeFloatView extends this class and appends its own fields after
 * these in the same Parcel.
 */
package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HeadAgility implements Parcelable {

    public String bigIconUrl;

    public String iconUrl;

    public String title;

    public String content;

    public int id;

    public HeadAgility() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bigIconUrl);
        dest.writeString(this.iconUrl);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.id);
    }

    public HeadAgility(Parcel in) {
        this.bigIconUrl = in.readString();
        this.iconUrl = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.id = in.readInt();
    }

    public static final Creator<HeadAgility> CREATOR = new Creator<HeadAgility>() {
        @Override
        public HeadAgility createFromParcel(Parcel source) {
            return new HeadAgility(source);
        }

        @Override
        public HeadAgility[] newArray(int size) {
            return new HeadAgility[size];
        }
    };
}
