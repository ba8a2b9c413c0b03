/*
 * Declares one callback that takes an event code and a track info.
 */
package app.track.callback;

import com.mobile.indiapp.track.TrackInfo;

public interface TrackReportListener {
    void report(int event, TrackInfo info);
}
