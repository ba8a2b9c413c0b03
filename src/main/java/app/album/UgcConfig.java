/*
 * Reads album settings from the shared static config, which other code must assign. Each getter
 * logs and returns the configured value when config and the section it needs are present, and
 * otherwise returns a fixed default.
 */
package app.album;

import android.text.TextUtils;

import app.util2.LogUtils;

import com.mobile.indiapp.bean.UgcSetupConfigs;

public class UgcConfig {

    public static UgcSetupConfigs config;

    public static int getActiveTimeFrom() {
        // A negative hour also falls back, so -1 gives 8, and getActiveTimeTo likewise falls back
        // to 23.
        if (config != null && config.msg != null && config.msg.activityTimeFrom >= 0) {
            LogUtils.logVerbose("ALBUM", "getActiveTimeFrom : " + config.msg.activityTimeFrom);
            return config.msg.activityTimeFrom;
        } else {
            return 8;
        }
    }

    public static int getActiveTimeTo() {
        if (config != null && config.msg != null && config.msg.activityTimeTo >= 0) {
            LogUtils.logVerbose("ALBUM", "getActiveTimeTo : " + config.msg.activityTimeTo);
            return config.msg.activityTimeTo;
        } else {
            return 23;
        }
    }

    public static int getDailyMaxShowTimes() {
        // Unlike the hour getters, this returns the configured count even when it is zero or
        // negative.
        if (config != null && config.msg != null) {
            LogUtils.logVerbose("ALBUM", "getDailyMaxShowTimes : " + config.msg.dayDisplayMaxTimes);
            return config.msg.dayDisplayMaxTimes;
        } else {
            return 10;
        }
    }

    public static String getDetailPublishEntrance() {
        if (config != null && !TextUtils.isEmpty(config.home.publishEntrance)) {
            LogUtils.logVerbose("ALBUM", "getDetailPublishEntrance : " + config.home.publishEntrance);
            return config.home.publishEntrance;
        } else {
            return null;
        }
    }

    public static long getRetrieveInterval() {
        if (config != null && config.msg != null) {
            LogUtils.logVerbose("ALBUM", "getRetrieveInterval : " + config.msg.retrieveIntervals);
            // The configured interval is in seconds and is converted to milliseconds, so 600 gives
            // 600000; the default is 20 minutes.
            return config.msg.retrieveIntervals * 1000L;
        } else {
            return 20 * 60 * 1000L;
        }
    }
}
