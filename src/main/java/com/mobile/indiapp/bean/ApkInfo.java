/*
 * Holds one APK's package name, label, icon, version and size. It formats the size for display and
 * passes every field except the icon through a Parcel.
 */
package com.mobile.indiapp.bean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

/**
 * 应用apk 的相关信息
 */
public class ApkInfo implements Parcelable {
  public String packageName;
  public String appName;
  public Drawable appIcon;
  public String versionName;
  public double size;

  public ApkInfo() {
  }

  /**
   * Treats size as bytes. For example, 2,621,440 gives 2560, which is at least 1024, so it becomes
   * 2.5M, while 512,000 gives 500.0K.
   */
  public String getSize() {
    double doubleSize = size / 1024;
    DecimalFormat formater = new DecimalFormat("0.0");
    if (doubleSize >= 1024) {
      doubleSize = doubleSize / 1024;
      return formater.format(doubleSize) + "M";
    } else {
      return formater.format(doubleSize) + "K";
    }
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * appIcon is not written. The Parcel constructor reads the strings and size back in this order,
   * so appIcon comes back null.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.packageName);
    dest.writeString(this.appName);
    dest.writeString(this.versionName);
    dest.writeDouble(size);
  }

  public ApkInfo(Parcel in) {
    this.packageName = in.readString();
    this.appName = in.readString();
    this.versionName = in.readString();
    this.size = in.readDouble();
  }

  public static final Creator<ApkInfo> CREATOR = new Creator<ApkInfo>() {
    @Override public ApkInfo createFromParcel(Parcel source) {
      return new ApkInfo(source);
    }

    @Override public ApkInfo[] newArray(int size) {
      return new ApkInfo[size];
    }
  };
}
