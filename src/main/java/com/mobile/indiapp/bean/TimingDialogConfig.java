/*
 * Holds the timed pop-up's settings in public fields, which are set directly or by decoding. Each
 * field has one getter, and the class has no logic.
 */
package com.mobile.indiapp.bean;

/**
 * The timed pop-up's texts, its link and how often it may show.
 */
public class TimingDialogConfig {

    public String popTitleBig;
    public String popTitleSmall;
    public String popText;
    public String popButtonText;
    public String popLink;
    /**
     * popNumber stays 0 when it is not set, and popNumberText is kept as separate text.
     */
    public int popNumber;
    public String popNumberText;

    public String getPopTitleBig() {
        return popTitleBig;
    }

    public String getPopTitleSmall() {
        return popTitleSmall;
    }

    public String getPopText() {
        return popText;
    }

    public String getPopButtonText() {
        return popButtonText;
    }

    public String getPopLink() {
        return popLink;
    }

    public int getPopNumber() {
        return popNumber;
    }

    public String getPopNumberText() {
        return popNumberText;
    }
}
