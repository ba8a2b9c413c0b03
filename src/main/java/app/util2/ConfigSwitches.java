/*
 * Stores on/off switches and a log level from a remote JSON config in the app preferences, and
 * reads them back for other code.
 */
package app.util2;

import com.google.gson.JsonObject;
import com.mobile.indiapp.common.NineAppsApplication;

/**
 * Function:本地开关
 */
public class ConfigSwitches {
    public static void applyRemoteConfig(JsonObject configJson) {
        if (configJson == null) {
            return;
        }

        // Each switch is written only when its key is present, and absent keys keep their stored
        // value. A value of "1", after trimming, turns the switch on, and any other value turns it
        // off.
        if (configJson.has("rndShut")) {
            String value = configJson.get("rndShut").getAsString().trim();
            PrefsStore.putBoolean(NineAppsApplication.getInstance(), "rndShut", "1".equals(value));
        }

        if (configJson.has("logInfoShut")) {
            String value = configJson.get("logInfoShut").getAsString().trim();
            PrefsStore.putBoolean(NineAppsApplication.getInstance(), "logInfoShut", "1".equals(value));
        }
        if (configJson.has("logLevel")) {
            int level = configJson.get("logLevel").getAsInt();
            PrefsStore.putInt(NineAppsApplication.getInstance(), "logLevel", level);
        }

        if (configJson.has("feedbackShut")) {
            // Unlike rndShut and logInfoShut, this value is not trimmed, so " 1" is stored as off.
            String value = configJson.get("feedbackShut").getAsString();
            PrefsStore.putBoolean(NineAppsApplication.getInstance(), "feedbackShut", "1".equals(value));
        }

        if (configJson.has("syncAdapterShut")) {
            String value = configJson.get("syncAdapterShut").getAsString();
            PrefsStore.putBoolean(NineAppsApplication.getInstance(), "syncAdapterShut", "1".equals(value));
        }
    }

    public static boolean isFeedbackShut() {
        return PrefsStore.getBooleanOrFalse(NineAppsApplication.getInstance(), "feedbackShut");
    }

    public static boolean isSyncAdapterShut() {
        return PrefsStore.getBooleanOrFalse(NineAppsApplication.getInstance(), "syncAdapterShut");
    }

    /**
     * Returns -1 when no log level has been stored.
     */
    public static int getLogLevel() {
        return PrefsStore.getIntOrMinusOne(NineAppsApplication.getInstance(), "logLevel");
    }


    /**
     * With log level 1, only the two listed values pass, and with level 2, only the three listed
     * values pass. Any other level, including -1 when unset, lets every value pass.
     */
    public static boolean isPackageAllowed(String packageName) {
        if (ConfigSwitches.getLogLevel() == 1) {
            if (!packageName.equals("10003") && !packageName.equals("10015")) {
                return false;
            }
        } else if (ConfigSwitches.getLogLevel() == 2) {
            if (!packageName.equals("10003") && !packageName.equals("10015") && !packageName.equals("10001")) {
                return false;
            }
        }
        return true;
    }
}
