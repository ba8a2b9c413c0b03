/*
 * Caches track infos in a static map keyed by page name and then by the info's numeric id, so each
 * id is held once per page. isInvalid() rejects an info that has no F param, an id of zero or
 * less, or no page name, and it also rejects one from any page but the current one. isCached()
 * checks whether the page and id pair is already stored. clearPage() removes a page's whole map
 * and, if it is not empty, passes it to the reporter in one call.
 */
package app.track.cache;

import android.text.TextUtils;

import app.util2.LogUtils;

import app.track.report.BizTypeTrackReporter;
import app.track.callback.TrackCache;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;
import java.util.Map;

public class IdTrackCache implements TrackCache {

    public static final String TAG = "a";

    /**
     * Static and shared by every instance; a repeated page and id pair overwrites the stored info.
     */
    public static Map<String, Map<Long, TrackInfo>> cache = new HashMap<String, Map<Long, TrackInfo>>();

    public BizTypeTrackReporter removalLog = new BizTypeTrackReporter();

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
        // Ids must be positive: with an id of 0 the info is rejected here before it can reach the
        // map.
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

        // An unknown page gives a null inner map, which counts as not cached.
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

        long id = trackInfo.getId();
        String pageName = trackInfo.getPageName();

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

        // remove() empties the page before reporting, so clearing the same page twice reports it
        // only once.
        Map<Long, TrackInfo> idCache = cache.remove(pageName);
        if (idCache != null && !idCache.isEmpty()) {
            removalLog.reportAll(idCache);
        }
    }
}
