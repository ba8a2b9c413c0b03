/*
 * Keeps the five server base URLs the app talks to in static fields, first filled from the
 * built-in choices in HostUrls when the class loads. refreshHosts replaces each one with a value
 * saved in preferences, but only when that value is an http link, so an absent or malformed entry
 * keeps the current host. As a request callback, a successful host request triggers that refresh,
 * while a failed one leaves the hosts unchanged. isAppHost checks a link against whichever hosts
 * are current at that moment.
 */
package app.net.host;

import android.net.Uri;

import app.net.BaseRequest;
import app.util2.PrefsStore;
import link.router.LinkIntents;

import com.mobile.indiapp.common.NineAppsApplication;

public class HostConfig implements BaseRequest.Callback {

    /**
     * These fields are public and mutable; refreshHosts may overwrite them at any time, so readers
     * should call the getters each time rather than cache the value.
     */
    public static String apiHost = HostUrls.getApiBaseUrl();
    public static String msgHost = HostUrls.getDefaultApiUrl();
    public static String shareHost = HostUrls.getShareUrl();
    public static String portalHost = HostUrls.getPortalBaseUrl();
    public static String ninegameHost = HostUrls.getPortalUrl();

    public static String getApiHost() {
        return apiHost;
    }

    public static String getMsgHost() {
        return msgHost;
    }

    public static String getNineGameHost() {
        return ninegameHost;
    }

    public static String getPortalHost() {
        return portalHost;
    }

    public static String getShareHost() {
        return shareHost;
    }


    public static void refreshHosts() {
        String localHost;
        // Each saved host is checked on its own, so one valid entry can replace its host while the
        // others keep their previous values.
        localHost = PrefsStore.getStringOrNull(NineAppsApplication.getInstance(), "api_host");
        if (LinkIntents.isHttpLink(localHost)) {
            apiHost = localHost;
        }
        localHost = PrefsStore.getStringOrNull(NineAppsApplication.getInstance(), "msg_host");
        if (LinkIntents.isHttpLink(localHost)) {
            msgHost = localHost;
        }
        localHost = PrefsStore.getStringOrNull(NineAppsApplication.getInstance(), "portal_host");
        if (LinkIntents.isHttpLink(localHost)) {
            portalHost = localHost;
        }
        localHost = PrefsStore.getStringOrNull(NineAppsApplication.getInstance(), "share_host");
        if (LinkIntents.isHttpLink(localHost)) {
            shareHost = localHost;
        }
        localHost = PrefsStore.getStringOrNull(NineAppsApplication.getInstance(), "ninegame_host");
        if (LinkIntents.isHttpLink(localHost)) {
            ninegameHost = localHost;
        }
    }

    /**
     * Whether the link is a page of one of the five hosts above: the same scheme, host and port.
     */
    public static boolean isAppHost(String link) {
        if (!LinkIntents.isHttpLink(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        for (String host : new String[]{apiHost, msgHost, portalHost, shareHost, ninegameHost}) {
            Uri own = Uri.parse(host);
            if (uri.getScheme().equalsIgnoreCase(own.getScheme()) && uri.getHost() != null
                    && uri.getHost().equalsIgnoreCase(own.getHost()) && uri.getPort() == own.getPort()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A finished host request has stored its hosts; they are taken up here.
     */
    @Override
    public void onResponseSuccess(Object response, Object requestId, boolean fromCache) {
        refreshHosts();
    }

    @Override
    public void onResponseFailure(Exception exception, Object requestId) {
    }


}
