package com.mobile.indiapp.biz.album.bean;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * One app of an album: its package, the author's description of it and, while it is edited, the
 * installed package it stands for. Two AppInfo are equal when they name the same package.
 */
public class AppInfo implements Parcelable, Serializable {

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public String packageName;
    public String appDesc;
    public boolean checked;
    /** 1 description changed, 2 added, -1 removed (see CreateAlbumFragment.collectChangedApps). */
    public int status;
    public transient PackageInfo packageInfo;
    public transient SimplePackageInfo simplePackageInfo;

    public AppInfo() {
    }

    public AppInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        this.packageName = packageInfo.packageName;
    }

    protected AppInfo(Parcel in) {
        packageName = in.readString();
        appDesc = in.readString();
        checked = in.readByte() != 0;
        status = in.readInt();
        packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
    }

    public String getPackageName() {
        if (TextUtils.isEmpty(packageName) && packageInfo != null) {
            return packageInfo.packageName;
        }
        return packageName;
    }

    /** "" when none was written: a draft stores it as its app's "desc", which reading the draft back requires. */
    public String getAppDesc() {
        return appDesc == null ? "" : appDesc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppInfo)) {
            return false;
        }
        return TextUtils.equals(getPackageName(), ((AppInfo) o).getPackageName());
    }

    @Override
    public int hashCode() {
        String name = getPackageName();
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appDesc);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(status);
        dest.writeParcelable(packageInfo, flags);
    }

    /** An album app shown from the server's data (icon address and title) rather than the device. */
    public static class SimplePackageInfo {
        public String icon;
        public String title;
    }
}
