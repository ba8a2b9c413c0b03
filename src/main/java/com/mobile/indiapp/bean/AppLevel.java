package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A label the app list shows on an app (level array of AppDetails); carried through its parcel.
 */
public class AppLevel implements Parcelable {

    public AppLevel() {
    }

    public AppLevel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AppLevel> CREATOR = new Creator<AppLevel>() {
        @Override
        public AppLevel createFromParcel(Parcel in) {
            return new AppLevel(in);
        }

        @Override
        public AppLevel[] newArray(int size) {
            return new AppLevel[size];
        }
    };
}
