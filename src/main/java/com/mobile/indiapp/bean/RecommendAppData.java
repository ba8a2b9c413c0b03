package com.mobile.indiapp.bean;

import java.util.List;

/**
 * A reply of recommended apps ("also like"): its section title, the apps, the ad and business
 * apps to mix in at the given indexes, and the batch and bucket the server drew them from.
 */
public class RecommendAppData {

    public String title;
    public List<AppDetails> recommendApps;
    public List<AppDetails> adsApps;
    public String adsIndexes;
    public List<AppDetails> bizApps;
    public String bizIndex;
    public String batchId;
    public int dataBucket;
}
