/*
 * Caches track infos per page in a static map whose inner maps are keyed by the info's numeric id.
 * The validity rules match the id cache: an info needs an F param, a positive id and a page name,
 * and it must come from the current page. isCached() and put() look up and store by page and id,
 * and a second put with the same pair replaces the first. clearPage() removes the page's map and
 * passes a non-empty one to its own reporter.
 */
package app.track.cache;

import android.text.TextUtils;

import app.util2.LogUtils;

import app.track.report.Index2TrackReporter;
import app.track.callback.TrackCache;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;
import java.util.Map;

public class PageIdTrackCache implements TrackCache {

    public static final String TAG = "b";

    /**
     * One map shared by all instances because it is static.
     */
    public static Map<String, Map<Long, TrackInfo>> cache = new HashMap<String, Map<Long, TrackInfo>>();

    public Index2TrackReporter pageRemovalLog = new Index2TrackReporter();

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

        long id = trackInfo.getId();
        // An id of zero or below fails here, so it never becomes a key in the page map.
        if (id <= 0) {
            LogUtils.logVerbose(TAG, "packageId invalid: " + trackInfo);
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

        long id = trackInfo.getId();
        String pageName = trackInfo.getPageName();

        // A page that was never filled, or was already cleared, has no inner map and reports
        // false.
        Map<Long, TrackInfo> idCache = cache.get(pageName);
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
        long id = trackInfo.getId();

        Map<Long, TrackInfo> idCache = cache.get(pageName);
        if (idCache == null) {
            idCache = new HashMap<>();
            cache.put(pageName, idCache);
        }

        idCache.put(id, trackInfo);
        LogUtils.logVerbose(TAG, "trackInfo put cache: " + trackInfo);
    }

    @Override
    public void clearPage(String pageName) {

        if (TextUtils.isEmpty(pageName)) {
            return;
        }

        // Removal happens before reporting, so the same entries cannot be reported twice by
        // repeated calls.
        Map<Long, TrackInfo> idCache = cache.remove(pageName);
        if (idCache != null && !idCache.isEmpty()) {
            pageRemovalLog.reportAll(idCache);
        }
    }
}
