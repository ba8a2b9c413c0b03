/*
 * Keeps track infos in a static map grouped by page name and then by track id, and passes events
 * to a report callback. Both put() and report() hand the info to the track manager for saving on a
 * pool thread. After that, put() files the info in the map, while report() sends the event code
 * and the info straight to the reporter. clearPage() removes a page's map and reports each entry
 * in it with event code 5. Every info must be a FullTrackInfo, because each path casts to that
 * type.
 */
package app.track.cache;

import android.text.TextUtils;
import android.util.Pair;

import app.track.TrackManager;
import app.track.report.TrackReportCallback;
import app.util2.LogUtils;
import app.util2.ThreadPools;

import app.track.callback.TrackCache;
import app.track.callback.TrackReportListener;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.FullTrackInfo;
import com.mobile.indiapp.track.TrackInfo;

import java.util.HashMap;
import java.util.Map;

public class FullTrackCache implements TrackCache, TrackReportListener {

    public static final String TAG = "d";

    /**
     * Static, so every instance shares one map; a later put with the same page and track id
     * replaces the earlier info.
     */
    public static Map<String,Map<Long,TrackInfo>> cache = new HashMap<String, Map<Long, TrackInfo>>();

    public TrackReportCallback reporter = new TrackReportCallback();

    @Override
    public boolean isInvalid(TrackInfo trackInfo) {

        if (trackInfo == null) {
            LogUtils.logVerbose(TAG, "trackInfo invalid: " + trackInfo);
            return true;
        }

        String pageName = trackInfo.getPageName();
        if (TextUtils.isEmpty(pageName)) {
            LogUtils.logVerbose(TAG, "pageName invalid: " + trackInfo);
            return true;
        }

        // Info from any page other than the one currently shown counts as invalid, even when its
        // page name is set.
        if (!(trackInfo.getPageName().equals(NineAppsApplication.getCurrentPageName()))) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isCached(TrackInfo trackInfo) {
        // Reports no info as already cached, whatever put() has stored.
        return false;
    }

    @Override
    public void put(final TrackInfo info) {

        if (info == null) {
            return;
        }

        // The save is handed off and may finish after put() returns; the map update below runs on
        // the caller's thread.
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TrackManager.getInstance().saveTrackInfo((FullTrackInfo) info);
            }
        });

        String pageName = info.getPageName();
        // The track id comes from the FullTrackInfo field, not from getId() as in the other
        // caches.
        long trackId = ((FullTrackInfo)info).trackId;

        Map<Long,TrackInfo> idCache = cache.get(pageName);
        if (idCache == null) {
            idCache = new HashMap<Long, TrackInfo>();
            cache.put(pageName,idCache);
        }

        idCache.put(trackId,info);
    }

    @Override
    public void report(int event, final TrackInfo info) {

        if (info == null) {
            return;
        }

        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TrackManager.getInstance().saveTrackInfo((FullTrackInfo) info);
            }
        });

        FullTrackInfo fullTrackInfo = (FullTrackInfo)info;
        Pair<Integer,FullTrackInfo> infoPair = new Pair<>(event,fullTrackInfo);
        reporter.reportEvent(infoPair);
    }

    @Override
    public void clearPage(String pageName) {

        if (TextUtils.isEmpty(pageName)) {
            return;
        }

        // Removing the page before reporting means a second call for the same page finds nothing
        // and reports nothing.
        Map<Long,TrackInfo> idCache = cache.remove(pageName);
        if (idCache == null || idCache.isEmpty()) {
            return;
        }

        // Entries are reported in HashMap key order, which is unspecified.
        for (long trackId : idCache.keySet()) {

            FullTrackInfo info = (FullTrackInfo) idCache.get(trackId);
            Pair<Integer,FullTrackInfo> infoPair = new Pair<>(5,info);
            reporter.reportEvent(infoPair);
        }
    }
}
