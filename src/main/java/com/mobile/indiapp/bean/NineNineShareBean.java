/*
 * Festival share content: title, text, picture, the share targets kept as raw JSON text, and a map
 * of link parameters.
 */
package com.mobile.indiapp.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A share of the festival page: title, text, picture, the link's parameters and the share targets
 * as JSON text.
 */
public class NineNineShareBean {

    public String title;
    public String desc;
    public String imgUrl;
    public String shareJsonArrString;
    public Map<String,String> link;

    {
        // The instance initializer runs in every constructor, so link is never null on a new
        // object and callers can put entries without a check.
        link = new HashMap<>();
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getShareJsonArrString() {
        return shareJsonArrString;
    }

    public void setShareJsonArrString(String shareJsonArrString) {
        this.shareJsonArrString = shareJsonArrString;
    }

    /**
     * Returns the live map rather than a copy, so entries added by the caller change this share.
     */
    public Map<String,String> getLink() {
        return link;
    }
}
