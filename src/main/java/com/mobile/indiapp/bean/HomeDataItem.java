package com.mobile.indiapp.bean;

import com.mobile.indiapp.bean.feature.NewFeatureAppSpecial;
import java.util.List;

/**
 * One item of the home or featured feed. type says which of the members carries its data.
 */
public class HomeDataItem {

    public int type;
    public AppSpecial special;
    public NewFeatureAppSpecial content;
    public ContentCard contentCard;
    public List<Agility> agility;
    public DiscoverBanner banner;
    public BannerGroup bannerGroup;
    public HomeFeedback feedback;
    public Personalized personalized;
    public Variety variety;
    public HomeDownloadRecWrapData homeDownloadRecWrapData;

    public HomeDataItem() {
    }

    public HomeDataItem(int type) {
        this.type = type;
    }
}
