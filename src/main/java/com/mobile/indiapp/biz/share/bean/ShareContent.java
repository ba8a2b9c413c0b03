package com.mobile.indiapp.biz.share.bean;

import java.util.Map;

/**
 * What the share server gives for one share: the texts, the images and the link of each channel
 * (shareUrls, keyed by channel name).
 */
public class ShareContent {

    private String title;
    private String shareDescription;
    private String shareLinkDescription;
    private String hashTag;
    private String bigImg;
    private String smallImg;
    private Map<String, String> shareUrls;

    public String getTitle() {
        return title;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public String getShareLinkDescription() {
        return shareLinkDescription;
    }

    public String getHashTag() {
        return hashTag;
    }

    public String getBigImg() {
        return bigImg;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public Map<String, String> getShareUrls() {
        return shareUrls;
    }
}
