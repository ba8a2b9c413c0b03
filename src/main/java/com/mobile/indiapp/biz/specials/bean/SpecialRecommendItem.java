/*
 * Describes one recommended special by id, icon and name, all strings, and parcels them as three
 * strings in a fixed order.
 */
package com.mobile.indiapp.biz.specials.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialRecommendItem implements Parcelable{

    public String id;
    public String icon;
    public String name;

    public SpecialRecommendItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads id, icon and name in this same order, so swapping two writes would
        // swap their values on the reading side.
        dest.writeString(this.id);
        dest.writeString(this.icon);
        dest.writeString(this.name);
    }

    public SpecialRecommendItem(Parcel in) {
        this.id = in.readString();
        this.icon = in.readString();
        this.name = in.readString();
    }

    /**
     * SpecialRecommendData uses this to rebuild each element of its list.
     */
    public static final Parcelable.Creator<SpecialRecommendItem> CREATOR = new Parcelable.Creator<SpecialRecommendItem>() {
        @Override
        public SpecialRecommendItem createFromParcel(Parcel source) {
            return new SpecialRecommendItem(source);
        }

        @Override
        public SpecialRecommendItem[] newArray(int size) {
            return new SpecialRecommendItem[size];
        }
    };
}
