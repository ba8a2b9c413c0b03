package com.trackinfo.media.stats;

/**
 * What a player measured of the track it renders: the pixel size of the decoded picture, as text.
 */
public class TrackStats {
    public String pixelWidth;
    public String pixelHeight;

    public TrackStats(String pixelWidth, String pixelHeight) {
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
    }

    public String getPixelWidth() {
        return pixelWidth;
    }

    public String getPixelHeight() {
        return pixelHeight;
    }
}
