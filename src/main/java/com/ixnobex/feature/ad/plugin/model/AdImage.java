package com.ixnobex.feature.ad.plugin.model;

import java.io.Serializable;
/**
 * One picture of an ad: its address and size in pixels.
 */
public class AdImage implements Serializable {
    public String url;
    public int w;
    public int h;

    public String getUrl() {
        return url;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }
}
