package app.ad.popup;

import android.text.TextUtils;

import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;

import app.sdk.setup.RemoteConfig;

import remoteconfig.api.ConfigItem;

/**
 * Reads where the ad slots put their ads ("config_ad" / "ad_position" of the remote config, one
 * JSON object of slot id to slot config) and, with it, starts loading the pop-up ads.
 */
public class PopupAdManager {

    public static final String SECTION = "config_ad";
    public static final String FUNCTION = "ad_position";
    public static final String KEY = "positions";

    public static void init() {
        ConfigItem item = RemoteConfig.item(SECTION, FUNCTION);
        String json = item == null ? null : item.getString(KEY, "");
        if (!TextUtils.isEmpty(json)) {
            AdRemoteConfigManager.INSTANCE.parseConfig(json);
        }
    }
}
