/*
 * Category entry of the category page, parceled as its id, name and icon so it can pass between
 * screens and be rebuilt through CREATOR.
 */
package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of the category page, in its left or right column.
 */
public class AppsCategory implements Parcelable {

    public int id;
    public String name;
    public String icon;

    public AppsCategory() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (int id, then name, then icon); changing one
     * order without the other shifts every later value.
     */
    public AppsCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        icon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(icon);
    }

    public static final Creator<AppsCategory> CREATOR = new Creator<AppsCategory>() {
        @Override
        public AppsCategory createFromParcel(Parcel in) {
            return new AppsCategory(in);
        }

        @Override
        public AppsCategory[] newArray(int size) {
            return new AppsCategory[size];
        }
    };
}
