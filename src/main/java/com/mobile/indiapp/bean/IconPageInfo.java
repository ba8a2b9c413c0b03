/*
 * Carries an icon's on-screen bounds and its bitmap to the page it opens, either by direct
 * construction or through a Parcel, where both travel as nested Parcelables in the same order.
 */
package com.mobile.indiapp.bean;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where an icon sits on screen and its picture, handed to the page that opens from it.
 */
public class IconPageInfo implements Parcelable {

    public Rect iconRect;
    public Bitmap icon;

    public IconPageInfo() {
    }

    public IconPageInfo(Rect iconRect, Bitmap icon) {
        this.iconRect = iconRect;
        this.icon = icon;
    }
    public Rect getIconRect() {
        return iconRect;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public IconPageInfo(Parcel in) {
        // Rect first, then Bitmap, matching writeToParcel; each read uses its class's loader and
        // returns null where null was written.
        iconRect = in.readParcelable(Rect.class.getClassLoader());
        icon = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(iconRect, flags);
        // The bitmap's pixels go into the parcel, so a large icon adds to the size of whatever
        // transaction carries this object.
        dest.writeParcelable(icon, flags);
    }

    public static final Creator<IconPageInfo> CREATOR = new Creator<IconPageInfo>() {
        @Override
        public IconPageInfo createFromParcel(Parcel in) {
            return new IconPageInfo(in);
        }

        @Override
        public IconPageInfo[] newArray(int size) {
            return new IconPageInfo[size];
        }
    };
}
