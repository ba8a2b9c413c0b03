package com.mobile.indiapp.bean;

import com.mobile.indiapp.track.TrackInfo;

/**
 * The "users also install" card's item: the recommended apps (data), the card's bean (extra) and the
 * track info of the page.
 */
public class HomeDownloadRecWrapData {

    public Object data;
    public Object extra;
    public TrackInfo trackInfo;

    public HomeDownloadRecWrapData(Object data, Object extra, TrackInfo trackInfo) {
        this.data = data;
        this.extra = extra;
        this.trackInfo = trackInfo;
    }
}
