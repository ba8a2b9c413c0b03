/*
 * Holds a titled group of apps for a special's detail and moves it through Parcels. The title and
 * the list are written and read in the same order. List items are rebuilt through
 * AppDetails.CREATOR, so AppDetails must itself be Parcelable.
 */
package com.mobile.indiapp.biz.specials.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobile.indiapp.bean.AppDetails;

import java.util.List;

public class SpecialDetailAppGroup implements Parcelable {

    public String title;
    public List<AppDetails> apps;

    public SpecialDetailAppGroup() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // writeTypedList writes a null list as a marker that createTypedArrayList turns back into
        // null, so a null apps list stays null.
        dest.writeTypedList(this.apps);
    }

    public SpecialDetailAppGroup(Parcel in) {
        this.title = in.readString();
        // Whatever List implementation was written comes back as an ArrayList.
        this.apps = in.createTypedArrayList(AppDetails.CREATOR);
    }

    public static final Creator<SpecialDetailAppGroup> CREATOR = new Creator<SpecialDetailAppGroup>() {
        @Override
        public SpecialDetailAppGroup createFromParcel(Parcel source) {
            return new SpecialDetailAppGroup(source);
        }

        @Override
        public SpecialDetailAppGroup[] newArray(int size) {
            return new SpecialDetailAppGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
