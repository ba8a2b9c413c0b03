package app.sdk.setup;

import android.content.Context;

import app.net.host.HostUrls;

import com.google.gson.JsonObject;
import com.mobile.indiapp.common.NineAppsApplication;

import remoteconfig.api.ConfigItem;
import remoteconfig.api.ConfigSetting;
import remoteconfig.api.RemoteConfigManager;

/**
 * The app's remote config: fetched from the api host's section path, and the values the app reads
 * from it, each with the value used until the server sends one.
 */
public final class RemoteConfig {

    public static final String SECTION_PATH = "/api/appstore_api/config/remote";

    public static boolean initialized;

    public static synchronized void initRemoteConfig() {
        if (initialized) {
            return;
        }
        Context context = NineAppsApplication.getContext();
        ConfigSetting setting = new ConfigSetting.Builder(context)
                .setHost(HostUrls.getApiBaseUrl())
                .setPath(SECTION_PATH)
                .build();
        RemoteConfigManager.instance.init(setting);
        initialized = true;
    }

    /** The function's values, or null before the config is set up or when the server sent none. */
    public static ConfigItem item(String section, String function) {
        return initialized ? RemoteConfigManager.instance.getConfigItem(section, function) : null;
    }

    /** The common config as JSON text (read by AppConfigParser), "{}" when there is none yet. */
    public static String getCommonConfig() {
        ConfigItem item = item("common", "common");
        JsonObject config = item == null ? null : item.getObject("config", JsonObject.class, null);
        return config == null ? "{}" : config.toString();
    }

    public static int getUpdateInt(String key, int defaultValue) {
        ConfigItem item = item("update", "check");
        return item == null ? defaultValue : item.getInt(key, defaultValue);
    }

    public static String getAdTitle() {
        ConfigItem item = item("ads", "title");
        return item == null ? "Ad" : item.getString("title", "Ad");
    }

    /** Milliseconds the splash waits for its ad. */
    public static long getSplashWaitTime() {
        ConfigItem item = item("common", "splash");
        return (item == null ? 3 : item.getInt("waitTime", 3)) * 1000L;
    }

    /** Seconds before the welcome page may be skipped. */
    public static int getWelcomeSkipCount() {
        ConfigItem item = item("common", "splash");
        return item == null ? 3 : item.getInt("skipCount", 3);
    }

    public static int getDefaultGameTab() {
        ConfigItem item = item("common", "tabs");
        return item == null ? 0 : item.getInt("defaultGameTab", 0);
    }

    public static String getLoginTips() {
        ConfigItem item = item("common", "login");
        return item == null ? "" : item.getString("tips", "");
    }
}
