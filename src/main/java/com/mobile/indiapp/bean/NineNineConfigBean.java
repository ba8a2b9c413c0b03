package com.mobile.indiapp.bean;

import java.util.Map;

/**
 * The festival settings: hot keywords of the search box with the page each opens, whether the
 * timed pop-up shows (0 off, 1 or 2 its two styles) and whether screenshots offer a share (1).
 */
public class NineNineConfigBean {

    public Map<String,String> hotKeys;
    public int timingDialogSwitch;
    public int screenshotSwitch;

    public Map<String,String> getHotKeys() {
        return hotKeys;
    }

    public int getTimingDialogSwitch() {
        return timingDialogSwitch;
    }

    public int getScreenshotSwitch() {
        return screenshotSwitch;
    }
}
