/*
 * Caches track infos in a static map keyed by page name and then by package name, so each package
 * is held once per page. isInvalid() rejects an info that lacks an F param, a package name or a
 * page name, and it also rejects one from any page but the current one. isCached() looks up the
 * page and package pair, and put() stores or overwrites that pair. clearPage() removes the page's
 * map and, if it is not empty, hands the whole map to the string-keyed reporter.
 */
package app.track.cache;

import android.text.TextUtils;

import app.track.report.StringKeyTrackReporter;
import app.util2.LogUtils;
import app.track.callback.TrackCache;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;
import java.util.Map;

public class PackageTrackCache implements TrackCache {

    public static final String TAG = "c";

    /**
     * Static and shared across instances; the inner map is keyed by package name rather than a
     * numeric id.
     */
    public static Map<String, Map<String, TrackInfo>> cache = new HashMap<>();

    public StringKeyTrackReporter packageRemovalLog = new StringKeyTrackReporter();

    @Override
    public boolean isInvalid(TrackInfo trackInfo) {

        if (trackInfo == null) {
            LogUtils.logVerbose(TAG, "trackInfo invalid: " + trackInfo);
            return true;
        }

        String fParam = trackInfo.getFParam();
        if (TextUtils.isEmpty(fParam)) {
            LogUtils.logVerbose(TAG, "fParam invalid: " + trackInfo);
            return true;
        }

        String pkgName = trackInfo.getPackageName();
        // Unlike the id-based caches, no numeric id is checked here; the package name alone
        // identifies the entry.
        if (TextUtils.isEmpty(pkgName)) {
            LogUtils.logVerbose(TAG, "pkgName invalid: " + trackInfo);
            return true;
        }

        String pageName = trackInfo.getPageName();
        if (TextUtils.isEmpty(pageName)) {
            LogUtils.logVerbose(TAG, "pageName invalid: " + trackInfo);
            return true;
        }

        if (!(trackInfo.getPageName().equals(NineAppsApplication.getCurrentPageName()))) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isCached(TrackInfo trackInfo) {

        if (trackInfo == null) {
            return false;
        }

        String id = trackInfo.getPackageName();
        String pageName = trackInfo.getPageName();

        // An unknown page yields a null inner map, which is treated as not cached.
        Map<String, TrackInfo> idCache = cache.get(pageName);
        if (idCache != null && idCache.containsKey(id)) {
            LogUtils.logVerbose(TAG, "trackInfo already cached: " + trackInfo);
            return true;
        }

        return false;
    }

    @Override
    public void put(TrackInfo trackInfo) {

        if (trackInfo == null) {
            return;
        }

        String pageName = trackInfo.getPageName();
        String id = trackInfo.getPackageName();

        Map<String, TrackInfo> idCache = cache.get(pageName);
        if (idCache == null) {
            idCache = new HashMap<>();
            cache.put(pageName, idCache);
        }

        // HashMap accepts a null package name as a key, so isInvalid() is what keeps such infos
        // out when callers check it first.
        idCache.put(id, trackInfo);
        LogUtils.logVerbose(TAG, "trackInfo put cache: " + trackInfo);
    }

    @Override
    public void clearPage(String pageName) {

        if (TextUtils.isEmpty(pageName)) {
            return;
        }

        // The page is removed before reporting, so repeating the call for that page reports
        // nothing more.
        Map<String, TrackInfo> idCache = cache.remove(pageName);
        if (idCache != null && !idCache.isEmpty()) {
                packageRemovalLog.reportAll(idCache);
        }
    }
}
