/*
 * Holds one shared instance that writes an HTTP DNS URL and TTL to app prefs and notifies a single
 * optional listener of each change. Both setters return the instance, so calls can be chained.
 */
package com.mobile.app.dns;

import android.text.TextUtils;

import app.util2.PrefsStore;

import com.mobile.indiapp.common.NineAppsApplication;

public class HttpDnsConfig {

    public static HttpDnsConfig INSTANCE = new HttpDnsConfig();

    public static HttpDnsConfig getInstance() {
        return INSTANCE;
    }

    public interface ConfigListener {
        void onUrlChanged(String url);
        void onTtlChanged(int ttl);
    }

    public ConfigListener listener;

    public HttpDnsConfig setUrl(String url) {
        // An empty or null URL is not stored, but the listener is still notified with it.
        if (!TextUtils.isEmpty(url)) {
            PrefsStore.putStringInAppPrefs(NineAppsApplication.getInstance(), "httpdns_url_key", url);
        }
        if (listener != null)
            listener.onUrlChanged(url);
        return this;
    }

    public HttpDnsConfig setTtl(int ttl) {
        // Any int is stored as given, including zero or a negative value.
        PrefsStore.putInt(NineAppsApplication.getInstance(), "httpdns_ttl_key", ttl);
        if (listener != null)
            listener.onTtlChanged(ttl);
        return this;
    }
}
