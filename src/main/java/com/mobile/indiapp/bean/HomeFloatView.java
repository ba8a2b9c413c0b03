/*
 * Extends HeadAgility with package-name lists that decide whether the home floating view is shown,
 * plus extra strings, and parcels them after the parent's fields. showHomeFloatView passes only
 * when both package checks pass. Each check asks AppInstallHelper about one package at a time,
 * using the application context.
 */
package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.text.TextUtils;

import app.util2.AppInstallHelper;

import com.mobile.indiapp.common.NineAppsApplication;

public class HomeFloatView extends HeadAgility {

    /**
     * 已安装的游戏
     */

    public String installApps;

    /**
     * 未安装的游戏
     */
    public String uninstallApps;
    /**
     * 下线暂时
     */

    public String offDuration;

    /**
     * 活动ID
     */

    public String batchId;

    public String third_content;

    /**
     * For example, installApps "a,b" with only b installed, together with uninstallApps "c" where
     * c is absent, gives true. An empty list counts as a pass, so when both lists are empty this
     * returns true without any package lookup.
     */
    public boolean showHomeFloatView() {
        return checkInstalled2Show(installApps) && checkNotInstalled2Show(uninstallApps);
    }

    /**
     * 已安装的游戏中至少有一个存在
     */
    private boolean checkInstalled2Show(String installApps) {

        if (TextUtils.isEmpty(installApps)) {
            return true;
        }

        // Items are split on commas without trimming, so "a, b" checks for a package named " b",
        // leading space included.
        String[] packages = installApps.split(",");

        for (String pn : packages) {
            if (AppInstallHelper.isPackageInstalled(NineAppsApplication.getContext(), pn)) {
                return true;
            }
        }

        return false;
    }

    private boolean checkNotInstalled2Show(String notInstallApps) {

        if (TextUtils.isEmpty(notInstallApps)) {
            return true;
        }
        // Returns true as soon as one listed package is not installed, and false only when every
        // listed package is installed.
        String[] packages = notInstallApps.split(",");

        for (String pn : packages) {
            if (!AppInstallHelper.isPackageInstalled(NineAppsApplication.getContext(), pn)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first, and the Parcel constructor calls super(in) before
        // its own reads, so both sides keep the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.installApps);
        dest.writeString(this.uninstallApps);
        dest.writeString(this.offDuration);
        dest.writeString(this.third_content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public HomeFloatView() {
    }

    public HomeFloatView(Parcel in) {
        super(in);
        this.installApps = in.readString();
        this.uninstallApps = in.readString();
        this.offDuration = in.readString();
        this.third_content = in.readString();
    }

    public static final Creator<HomeFloatView> CREATOR = new Creator<HomeFloatView>() {
        @Override
        public HomeFloatView createFromParcel(Parcel source) {
            return new HomeFloatView(source);
        }

        @Override
        public HomeFloatView[] newArray(int size) {
            return new HomeFloatView[size];
        }
    };
}
