package com.mobile.indiapp.bean;

import java.util.List;

/**
 * A group of discover banners shown as one carousel.
 */
public class BannerGroup {

    public List<DiscoverBanner> bannerList;

    public boolean isItemsEmpty() {
        return bannerList == null || bannerList.isEmpty();
    }
    public List<DiscoverBanner> getBannerList() {
        return bannerList;
    }
}
