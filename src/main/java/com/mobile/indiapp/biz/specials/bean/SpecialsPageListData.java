/*
 * Wraps the list of specials for one page and parcels it as a single typed list. Its elements are
 * rebuilt through SpecialsPageItem.CREATOR.
 */
package com.mobile.indiapp.biz.specials.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SpecialsPageListData implements Parcelable{

    public List<SpecialsPageItem> specials;

    public SpecialsPageListData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a null marker and read back as null rather than as an empty
        // list. A non-null list always comes back as an ArrayList.
        dest.writeTypedList(this.specials);
    }

    public SpecialsPageListData(Parcel in) {
        this.specials = in.createTypedArrayList(SpecialsPageItem.CREATOR);
    }

    public static final Parcelable.Creator<SpecialsPageListData> CREATOR = new Parcelable.Creator<SpecialsPageListData>() {
        @Override
        public SpecialsPageListData createFromParcel(Parcel source) {
            return new SpecialsPageListData(source);
        }

        @Override
        public SpecialsPageListData[] newArray(int size) {
            return new SpecialsPageListData[size];
        }
    };
}
