/*
 * Resolves host names for OkHttp and falls back to backup domains read from a JSON config stored
 * in prefs. createDnsLookup() builds a Dns that tries the system resolver first. When that throws,
 * resolveHost() picks the next backup URL for the host from the config and resolves that backup's
 * host. On success it records the backup URL in prefs as the current valid api or log host. The
 * backup list depends on the host's prefix: api. hosts use the config's api list and l. hosts its
 * log list.
 */
package com.mobile.app.dns;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.URLUtil;

import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import com.prinerel.model.home.ConfigUrl;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mobile.indiapp.common.NineAppsApplication;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class HostResolver {

    /**
     * Raw-typed entry point for the Dns fallback; it only delegates to resolveWithBackup().
     */
    public static List resolveHost(String hostname) {
        return resolveWithBackup(hostname);
    }

    public static List<InetAddress> resolveWithBackup(String hostname) {

        // The backup is picked outside the try, so an exception thrown while choosing it
        // propagates instead of being caught below.
        String backupUrl = pickBackupUrl(hostname);
        try {
            if (URLUtil.isValidUrl(backupUrl)) {
                // This resolves the backup URL's host rather than the original hostname, so the
                // caller receives the backup domain's addresses.
                List<InetAddress> valid = Dns.SYSTEM.lookup(new URL(backupUrl).getHost());
                // The URL is saved only after the lookup succeeds, because a throwing lookup jumps
                // to the catch first.
                saveValidHost(backupUrl);
                LogUtils.logVerbose("findBackupUrl " + backupUrl);
                return valid;
            }
        } catch (Throwable ignored) {

            // looks up the backup that follows the failed host; the result is not used
            if (URLUtil.isValidUrl(backupUrl)) {
                try {
                    pickBackupUrl(new URL(backupUrl).getHost());
                } catch (MalformedURLException ignored1) {

                }
            }
        }
        // Reached when there is no valid backup URL or when its lookup threw.
        return null;
    }

    public static String pickBackupUrl(String cur) {
        String s = PrefsStore.getStringOrNull(NineAppsApplication.getInstance(), "key_config_url");

        try {
            Gson gson = new Gson();
            // The parsed config supplies the candidate lists; a null result ends the search with
            // null.
            ConfigUrl url = gson.fromJson(s, ConfigUrl.class);
            if (url == null) return null;

            List<String> dynamicDomains = null;
            // Only hosts beginning with api. or l. have a backup list; any other host leaves the
            // list null, and the check below returns null.
            if (cur.startsWith("api.")) {
                dynamicDomains = url.getApi();
            } else if (cur.startsWith("l.")) {
                dynamicDomains = url.getLog();
            }

            if (!ListUtils.isListNotEmpty(dynamicDomains)) {
                return null;
            }

            // Given a list [A, B, C], a cur equal to B returns C, and a cur equal to C has no
            // successor and returns null. A cur not in the list returns A.
            int indexOf = dynamicDomains.indexOf(cur);
            String backupUrl = null;

            if (indexOf == -1) {
                backupUrl = dynamicDomains.get(0);
            } else {
                if (indexOf + 1 < dynamicDomains.size()) backupUrl = dynamicDomains.get(indexOf + 1);
            }

            // A candidate that is not a valid URL gives null, so a malformed config entry is never
            // returned.
            if (URLUtil.isValidUrl(backupUrl)) return backupUrl;

        } catch (JsonSyntaxException e) {
        }
        return null;
    }

    public static void saveValidHost(String validUrl) {
        // The scheme and prefix choose the pref key; a URL that matches neither prefix is not
        // stored.
        if (validUrl.startsWith("http://api.") || validUrl.startsWith("https://api.")) {
            PrefsStore.putStringInAppPrefs(NineAppsApplication.getInstance(), "cur_valid_api_host_name", validUrl);
        } else if (validUrl.startsWith("http://l.") || validUrl.startsWith("https://l.")) {
            PrefsStore.putStringInAppPrefs(NineAppsApplication.getInstance(), "cur_valid_log_host_name", validUrl);
        }
    }

    /**
     * Returns a Dns that needs the Context only for the permission checks before each lookup.
     */
    public static Dns createDnsLookup(final Context context) {
        return new Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                // Returns null without any lookup when either permission is not granted.
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                        androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }

                try {

                    List<InetAddress> hostNameList = Dns.SYSTEM.lookup(hostname);
                    // If the system resolver returns null without throwing, no backup is tried and
                    // control falls through to the exception below.
                    if (hostNameList != null) {
                        return hostNameList;
                    }
                } catch (Throwable ignored) {

                    // try to resolve with the backup url
                    List list = HostResolver.resolveHost(hostname);
                    if (list != null) {
                        return list;
                    }
                }

                // Also reached when the backup search gives null, so the failure surfaces as the
                // exception type the Dns interface declares.
                throw new UnknownHostException(hostname);
            }
        };
    }
}
