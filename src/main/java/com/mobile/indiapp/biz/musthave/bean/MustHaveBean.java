/*
 * Carries the must-have columns through a parcel. writeToParcel writes the list as a typed list,
 * and the parcel constructor rebuilds it with MustHaveColumnBean's creator, so the two must change
 * together.
 */
package com.mobile.indiapp.biz.musthave.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The "data" object of the must-have answer: its columns of apps, handed to the must-have dialog
 * as a parcel.
 */
public class MustHaveBean implements Parcelable {
    public List<MustHaveColumnBean> columns;

    public List<MustHaveColumnBean> getColumns() {
        return columns;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null columns list is written as null by writeTypedList, and createTypedArrayList reads
        // it back as null, not as an empty list.
        dest.writeTypedList(this.columns);
    }

    public MustHaveBean() {
    }

    public MustHaveBean(Parcel in) {
        this.columns = in.createTypedArrayList(MustHaveColumnBean.CREATOR);
    }

    public static final Creator<MustHaveBean> CREATOR = new Creator<MustHaveBean>() {
        @Override
        public MustHaveBean createFromParcel(Parcel source) {
            return new MustHaveBean(source);
        }

        @Override
        public MustHaveBean[] newArray(int size) {
            return new MustHaveBean[size];
        }
    };
}
