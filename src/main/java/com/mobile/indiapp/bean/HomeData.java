package com.mobile.indiapp.bean;

import java.util.List;

/**
 * One page of the home feed: its items, the top banners, the head agility row, the floating entry,
 * the batch id and the meta the next page request sends back.
 */
public class HomeData {

    public List<HomeDataItem> items;
    public List<DiscoverBanner> banner;
    public List<HeadAgility> headAgility;
    public HomeFloatView floatView;
    public String batchId;
    public String meta;

    public boolean isItemEmpty() {
        return items == null || items.isEmpty();
    }
}
