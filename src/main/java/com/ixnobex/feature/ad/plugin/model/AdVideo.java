/*
 * Models an ad video as decoded from JSON. It holds the video address, the duration, the button
 * jump type and tracker lists for each playback stage. Each stage after the start has a flag that
 * callers set once its trackers have been sent, so that stage is reported only once.
 */
package com.ixnobex.feature.ad.plugin.model;

import java.io.Serializable;
import java.util.List;

/**
 * The video of an ad with its playback trackers: start (imp), 20, 50 and 70 percent played
 * (imp2, imp5, imp7) and finished (impf).
 */
public class AdVideo implements Serializable {
    public String url;
    public int duration;
    public int ad_btn_jump_type;
    public List<String> imp_trackers;
    public List<String> impf_trackers;
    public List<String> imp2_trackers;
    public List<String> imp5_trackers;
    public List<String> imp7_trackers;
    /**
     * Because the flags are transient, Java serialization and Gson's default settings skip them. A
     * copy made from serialized data therefore starts with every flag false, and its stages can be
     * reported again.
     */
    public transient boolean impfTracked;
    public transient boolean imp2Tracked;
    public transient boolean imp5Tracked;
    public transient boolean imp7Tracked;

    public String getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }

    public int getAd_btn_jump_type() {
        return ad_btn_jump_type;
    }

    public List<String> getImp_trackers() {
        return imp_trackers;
    }

    public List<String> getImpf_trackers() {
        return impf_trackers;
    }

    public boolean isImpfTracked() {
        return impfTracked;
    }

    public void setImpfTracked(boolean impfTracked) {
        this.impfTracked = impfTracked;
    }

    public List<String> getImp2_trackers() {
        return imp2_trackers;
    }

    public boolean isImp2Tracked() {
        return imp2Tracked;
    }

    public void setImp2Tracked(boolean imp2Tracked) {
        this.imp2Tracked = imp2Tracked;
    }

    public List<String> getImp5_trackers() {
        return imp5_trackers;
    }

    public boolean isImp5Tracked() {
        return imp5Tracked;
    }

    public void setImp5Tracked(boolean imp5Tracked) {
        this.imp5Tracked = imp5Tracked;
    }

    public List<String> getImp7_trackers() {
        return imp7_trackers;
    }

    public boolean isImp7Tracked() {
        return imp7Tracked;
    }

    public void setImp7Tracked(boolean imp7Tracked) {
        this.imp7Tracked = imp7Tracked;
    }
}
