/*
 * Holds the caller's request fields and video flag in the form ad plugins send.
 */
package com.ixnobex.feature.ad.plugin;

import com.google.gson.Gson;

import java.util.Map;

/**
 * The caller's request fields as the ad plugins send them.
 */
public class AdContent {
    public Map<String, String> map;
    public boolean supportVideo;

    public AdContent(Map<String, String> map, boolean supportVideo) {
        this.map = map;
        this.supportVideo = supportVideo;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public boolean isSupportVideo() {
        return supportVideo;
    }

    public String toJson() {
        // Gson writes the public fields under the names "map" and "supportVideo", using a new Gson
        // for each call.
        return new Gson().toJson(this);
    }
}
