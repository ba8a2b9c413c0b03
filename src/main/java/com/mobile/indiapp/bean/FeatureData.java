package com.mobile.indiapp.bean;

import java.util.List;

/**
 * A featured page: its banners, its items and the batch id of the reply.
 */
public class FeatureData {

    public List<DiscoverBanner> banner;
    public List<HomeDataItem> items;
    public String batchId;

    public boolean isItemEmpty() {
        return items == null || items.isEmpty();
    }
}
