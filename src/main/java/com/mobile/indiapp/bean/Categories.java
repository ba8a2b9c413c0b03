/*
 * Carries two lists of app categories, radius and right, as a Parcelable.
 */
package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Categories implements Parcelable {
    public List<AppsCategory> radius;
    public List<AppsCategory> right;

    public Categories() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lists are written in the order radius then right, and the Parcel constructor reads
        // them back in that same order.
        dest.writeTypedList(this.radius);
        dest.writeTypedList(this.right);
    }

    public Categories(Parcel in) {
        this.radius = in.createTypedArrayList(AppsCategory.CREATOR);
        this.right = in.createTypedArrayList(AppsCategory.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field by reflection when unparcelling, so the
     * unused-declaration warning is suppressed.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<Categories> CREATOR = new Creator<Categories>() {
        @Override
        public Categories createFromParcel(Parcel source) {
            return new Categories(source);
        }

        @Override
        public Categories[] newArray(int size) {
            return new Categories[size];
        }
    };
}
