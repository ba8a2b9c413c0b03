package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The gzip-compressed variant of an app package (gzInfo of AppDetails and AppUpdateBean): where to
 * download it, its md5 and its size (in bytes and as shown).
 */
public class GzipInfo implements Parcelable {

    public String downloadAddress;
    public String fileMd5;
    public long fileSize;
    public String size;

    public GzipInfo() {
    }

    public GzipInfo(Parcel in) {
        downloadAddress = in.readString();
        fileMd5 = in.readString();
        fileSize = in.readLong();
        size = in.readString();
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** The compressed size as the list shows it. */
    public String getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(downloadAddress);
        dest.writeString(fileMd5);
        dest.writeLong(fileSize);
        dest.writeString(size);
    }

    public static final Creator<GzipInfo> CREATOR = new Creator<GzipInfo>() {
        @Override
        public GzipInfo createFromParcel(Parcel in) {
            return new GzipInfo(in);
        }

        @Override
        public GzipInfo[] newArray(int size) {
            return new GzipInfo[size];
        }
    };
}
