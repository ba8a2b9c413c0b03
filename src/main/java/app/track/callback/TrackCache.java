/*
 * Declares the four operations each per-page track cache supplies.
 */
package app.track.callback;

import com.mobile.indiapp.track.TrackInfo;

public interface TrackCache {
    boolean isInvalid(TrackInfo trackInfo);
    boolean isCached(TrackInfo trackInfo);
    void put(TrackInfo trackInfo);
    void clearPage(String pageName);
}
