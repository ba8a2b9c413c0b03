/*
 * Returns the base URL for each server group, checking first for the debug switch "network_switch"
 * in the "pref_debug" preferences, which sends every group to the same test server. Only the api
 * base URL also looks at a host saved in preferences, taking it over the built-in address; the
 * debug switch still wins over that saved host. The other getters go straight from the debug check
 * to a fixed address.
 */
package app.net.host;

import android.text.TextUtils;
import android.webkit.URLUtil;

import app.util2.LogUtils;
import app.util2.PrefsStore;

import com.mobile.indiapp.common.NineAppsApplication;

public class HostUrls {

    public static String getApiBaseUrl() {
        if (PrefsStore.getBooleanFromNamedPrefs("pref_debug", "network_switch", false)) {
            return "http://test-server.example";
        }
        // A saved host is used only when it is non-empty and URLUtil accepts it as a valid URL;
        // otherwise the built-in api address is returned.
        String localUrl = getSavedApiHost();
        if (localUrl != null) {
            return localUrl;
        }
        return "https://api.example";
    }


    public static String getSavedApiHost() {

        String localUrl = PrefsStore.getStringOrNull(NineAppsApplication.getInstance(), "cur_valid_api_host_name");
        // Logs the raw saved value, null included, before it is checked.
        LogUtils.logVerbose("localUrl " + localUrl);

        if (!TextUtils.isEmpty(localUrl) && URLUtil.isValidUrl(localUrl)) {
            return localUrl;
        }

        return null;
    }

    /**
     * Unlike getApiBaseUrl, this ignores any saved host and always gives the built-in api address
     * outside debug mode.
     */
    public static String getDefaultApiUrl() {
        if (PrefsStore.getBooleanFromNamedPrefs("pref_debug", "network_switch", false)) {
            return "http://test-server.example";
        }
        return "https://api.example";
    }


    /**
     * This and getPortalBaseUrl currently give the same addresses; HostConfig uses this one for
     * its game host and the other for its portal host.
     */
    public static String getPortalUrl() {
        if (PrefsStore.getBooleanFromNamedPrefs("pref_debug", "network_switch", false)) {
            return "http://test-server.example";
        }
        return "https://portal.example";
    }

    public static String getPortalBaseUrl() {
        if (PrefsStore.getBooleanFromNamedPrefs("pref_debug", "network_switch", false)) {
            return "http://test-server.example";
        }
        return "https://portal.example";
    }

    /**
     * The host of the app store's own api (action logs and the like): the same as getApiBaseUrl.
     */
    public static String getApi9AppsUrl() {
        return getApiBaseUrl();
    }

    /**
     * The main api has its own fixed address, separate from the base api and its saved host.
     */
    public static String getMainApiUrl() {
        if (PrefsStore.getBooleanFromNamedPrefs("pref_debug", "network_switch", false)) {
            return "http://test-server.example";
        }
        return "https://api-main.example";
    }

    public static String getShareUrl() {
        if (PrefsStore.getBooleanFromNamedPrefs("pref_debug", "network_switch", false)) {
            return "http://test-server.example";
        }
        return "https://share.example";
    }

}
