/*
 * Parcels one special of the list. The Parcel constructor reads the fields in exactly the order
 * and types that writeToParcel writes them: id, icon, haveBest, appSize, then app. A new field
 * must go at the same place in both, or every later field reads the wrong bytes.
 */
package com.mobile.indiapp.biz.specials.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobile.indiapp.bean.AppDetails;

/**
 * One special of the specials list: its cover, the number of apps it holds and, when haveBest is
 * 1, the best app shown under the cover.
 */
public class SpecialsPageItem implements Parcelable {

    public int id;
    public String icon;
    public int haveBest;
    public int appSize;
    public AppDetails app;

    public SpecialsPageItem() {
    }

    public SpecialsPageItem(Parcel in) {
        this.id = in.readInt();
        this.icon = in.readString();
        this.haveBest = in.readInt();
        this.appSize = in.readInt();
        // The app is read with AppDetails' class loader so its own fields can be rebuilt. A null
        // app written by writeToParcel comes back as null.
        this.app = in.readParcelable(AppDetails.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.icon);
        dest.writeInt(this.haveBest);
        dest.writeInt(this.appSize);
        dest.writeParcelable(this.app, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SpecialsPageItem> CREATOR = new Parcelable.Creator<SpecialsPageItem>() {
        @Override
        public SpecialsPageItem createFromParcel(Parcel source) {
            return new SpecialsPageItem(source);
        }

        @Override
        public SpecialsPageItem[] newArray(int size) {
            return new SpecialsPageItem[size];
        }
    };
}
