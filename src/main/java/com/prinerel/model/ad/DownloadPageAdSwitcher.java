package com.prinerel.model.ad;

import com.google.gson.annotations.SerializedName;

/**
 * Remote switches of the detail page ad: shown once the page is in view (after showInViewDelay
 * seconds) and/or when the page is scrolled to its bottom.
 */
public class DownloadPageAdSwitcher {
    @SerializedName("showInView")
    public boolean showInView;
    @SerializedName("showInBottom")
    public boolean showInBottom;
    @SerializedName("showInViewDelay")
    public long showInViewDelay;

    public boolean getShowInView() {
        return showInView;
    }

    public boolean getShowInBottom() {
        return showInBottom;
    }

    public long getShowInViewDelay() {
        return showInViewDelay;
    }
}
