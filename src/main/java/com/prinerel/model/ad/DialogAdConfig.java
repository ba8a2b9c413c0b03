package com.prinerel.model.ad;

import com.google.gson.annotations.SerializedName;

/**
 * Remote settings of one pop-up ad: its title, what a click on the ad does (action), and how often
 * it may show (once a day with firstTimeShow, else up to maxTimes a day, gapTime minutes apart).
 */
public class DialogAdConfig {
    @SerializedName("title")
    public String title;
    @SerializedName("action")
    public int action;
    @SerializedName("firstTimeShow")
    public boolean firstTimeShow;
    @SerializedName("maxTimes")
    public int maxTimes = 1;
    @SerializedName("gapTime")
    public long gapTime;
    @SerializedName("showDelay")
    public long showDelay;

    public String getTitle() {
        return title;
    }

    public int getAction() {
        return action;
    }

    public boolean getFirstTimeShow() {
        return firstTimeShow;
    }

    public int getMaxTimes() {
        return maxTimes;
    }

    public long getGapTime() {
        return gapTime;
    }

    public long getShowDelay() {
        return showDelay;
    }
}
