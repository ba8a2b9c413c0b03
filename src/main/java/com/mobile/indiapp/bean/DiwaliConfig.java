package com.mobile.indiapp.bean;

/**
 * The festival page settings: where it opens and whether downloads show its pop-up (1).
 */
public class DiwaliConfig {

    public String url;
    public int diwaliDownloadPop;

    public int getDiwaliDownloadPop() {
        return diwaliDownloadPop;
    }
}
