/*
 * Pairs a special id with a list of recommended specials and parcels them as a string followed by
 * a typed list. Each list item is written by SpecialRecommendItem and read back through its
 * CREATOR, so the two classes' parcel formats have to stay in step.
 */
package com.mobile.indiapp.biz.specials.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SpecialRecommendData implements Parcelable {

    public String specialId;

    public ArrayList<SpecialRecommendItem> specials;

    public SpecialRecommendData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.specialId);
        // specialId goes first and the list second, matching the constructor. A null specials list
        // is written and read back as null.
        dest.writeTypedList(this.specials);
    }

    public SpecialRecommendData(Parcel in) {
        this.specialId = in.readString();
        this.specials = in.createTypedArrayList(SpecialRecommendItem.CREATOR);
    }

    public static final Parcelable.Creator<SpecialRecommendData> CREATOR = new Parcelable.Creator<SpecialRecommendData>() {
        @Override
        public SpecialRecommendData createFromParcel(Parcel source) {
            return new SpecialRecommendData(source);
        }

        @Override
        public SpecialRecommendData[] newArray(int size) {
            return new SpecialRecommendData[size];
        }
    };
}
