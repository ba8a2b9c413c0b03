/*
 * Parcelable holder for an app's corner badge with no fields, so a parcel round trip through
 * CREATOR yields an empty badge.
 */
package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A corner badge of an app (subscripts of AppDetails); carried through its parcel.
 */
public class AppSubScript implements Parcelable {

    public AppSubScript() {
    }

    /**
     * Reads nothing, in step with writeToParcel; any field added later must be read here in the
     * order it is written there.
     */
    public AppSubScript(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AppSubScript> CREATOR = new Creator<AppSubScript>() {
        @Override
        public AppSubScript createFromParcel(Parcel in) {
            return new AppSubScript(in);
        }

        @Override
        public AppSubScript[] newArray(int size) {
            return new AppSubScript[size];
        }
    };
}
