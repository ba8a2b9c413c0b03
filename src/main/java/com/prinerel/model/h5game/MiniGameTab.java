package com.prinerel.model.h5game;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class MiniGameTab implements Parcelable {

    public static final Creator CREATOR = new Creator();

    public Long id;

    public String title;

    public String category;

    public MiniGameTab() {
    }

    public final String getCategory() {
        String str = this.category;
        return str == null ? "" : str;
    }

    public final Long getId() {
        Long value = this.id;
        // A null id comes back as 0, boxed into a Long, so callers never get null here.
        return value != null ? value.longValue() : 0;
    }

    public final String getTitle() {
        String str = this.title;
        return str == null ? "" : str;
    }

    public final void setCategory(String str) {
        this.category = str;
    }

    public final void setId(Long l) {
        this.id = l;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    /**
     * The title must be non-null; the id and category stay null until set.
     */
    public MiniGameTab(String str) {
        this();
        Intrinsics.checkNotNullParameter(str, "t");
        this.title = str;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(1);
    }

    public static final class Creator implements Parcelable.Creator<MiniGameTab> {
        public final MiniGameTab createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // A flag of 0 reads back as null instead of a tab.
            if (parcel.readInt() != 0) {
                return new MiniGameTab();
            }

            return null;
        }

        public final MiniGameTab[] newArray(int i) {
            return new MiniGameTab[i];
        }
    }
}
