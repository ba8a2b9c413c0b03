/*
 * Carries a beta build's fields between components as a Parcelable. writeToParcel writes them in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.mobile.indiapp.appdetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The beta (internal) build of an app offered on its detail page (packageBeta of AppDetails).
 */
public class PackageBeta implements Parcelable {

    public String title;
    public String icon;
    public String download_address;
    public String fileMd5;
    public long fileSize;
    public String size;
    public String packageName;
    public String versionName;
    public long publishId;

    public PackageBeta() {
    }

    /**
     * The read order must match writeToParcel field for field, using readLong for fileSize and
     * publishId. A new field has to go at the same position in both methods, or every later field
     * is read from the wrong bytes.
     */
    public PackageBeta(Parcel in) {
        title = in.readString();
        icon = in.readString();
        download_address = in.readString();
        fileMd5 = in.readString();
        fileSize = in.readLong();
        size = in.readString();
        packageName = in.readString();
        versionName = in.readString();
        publishId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(download_address);
        dest.writeString(fileMd5);
        dest.writeLong(fileSize);
        dest.writeString(size);
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeLong(publishId);
    }

    /**
     * Parcelable requires a static field with exactly this name, which the platform looks up when
     * rebuilding objects from a parcel.
     */
    public static final Creator<PackageBeta> CREATOR = new Creator<PackageBeta>() {
        @Override
        public PackageBeta createFromParcel(Parcel in) {
            return new PackageBeta(in);
        }

        @Override
        public PackageBeta[] newArray(int size) {
            return new PackageBeta[size];
        }
    };
}
