package com.mobile.indiapp.bean;

import android.text.TextUtils;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

/**
 * An app the server asks to recommend by force, and where it shows: a download task started for it
 * keeps that show position ("1" the desktop, "2" the home page, "3" the update page, several joined by commas).
 */
public class ForceRecommendAppBean {

    public static final String POSITION_HOME = "2";
    public static final String POSITION_UPGRADE = "3";
    public static final String POSITION_DESKTOP = "1";

    public String packageName;
    public String showPosition;

    public static boolean isHomePageForceRecAppDownloadTask(DownloadTaskInfo task) {
        return hasShowPosition(task, POSITION_HOME);
    }

    public static boolean isUpgradePageForceRecAppDownloadTask(DownloadTaskInfo task) {
        return hasShowPosition(task, POSITION_UPGRADE);
    }

    static boolean hasShowPosition(DownloadTaskInfo task, String position) {
        if (task == null || TextUtils.isEmpty(task.getForceRecAppShowPosition())) {
            return false;
        }
        for (String p : task.getForceRecAppShowPosition().split(",")) {
            if (position.equals(p.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDeskTopForceRecAppDownloadTask(DownloadTaskInfo task) {
        return hasShowPosition(task, POSITION_DESKTOP);
    }
}
