/*
 * Parcelable model of one mini-game tab with id, title and category. The getters return 0 or "" in
 * place of null. Parceling goes through a one-int marker that writeToParcel and Creator share.
 */
package com.prinerel.model.h5game;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class MiniGameTab implements Parcelable {

    /**
     * Android finds this through the CREATOR field name to rebuild tabs from a Parcel.
     */
    public static final Creator CREATOR = new Creator();

    public Long id;

    public String title;

    public String category;

    public MiniGameTab() {
    }

    public final String getCategory() {
        String value = this.category;
        return value == null ? "" : value;
    }

    /**
     * Unboxes the id and boxes it again, so callers get 0L, never null, when no id is set.
     */
    public final Long getId() {
        Long value = this.id;
        return value != null ? value.longValue() : 0;
    }

    public final String getTitle() {
        String value = this.title;
        return value == null ? "" : value;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public MiniGameTab(String title) {
        this();
        // Throws NullPointerException for a null title, so this constructor always leaves a
        // non-null title.
        Intrinsics.checkNotNullParameter(title, "t");
        this.title = title;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Writes the marker 1 and nothing else. Creator.createFromParcel reads this int back.
        parcel.writeInt(1);
    }

    public static final class Creator implements Parcelable.Creator<MiniGameTab> {
        public final MiniGameTab createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // A non-zero marker gives a new MiniGameTab made with the no-arg constructor. A 0
            // marker gives null.
            if (parcel.readInt() != 0) {
                return new MiniGameTab();
            }

            return null;
        }

        public final MiniGameTab[] newArray(int size) {
            return new MiniGameTab[size];
        }
    }
}
