package com.mobile.indiapp.bean;

import java.util.List;

/**
 * The feedback card of the home feed: whether and how it shows, its background and texts, its
 * picture's link and its likes.
 */
public class HomeFeedback {

    public int showFlag;
    public int alwaysDisplay;
    public String bgImg;
    public List<String> showTexts;
    public String imgJumpUrl;
    public int likeCount;

    public int getShowFlag() {
        return showFlag;
    }

    public int getAlwaysDisplay() {
        return alwaysDisplay;
    }

    public String getBgImg() {
        return bgImg;
    }

    public List<String> getShowTexts() {
        return showTexts;
    }

    public String getImgJumpUrl() {
        return imgJumpUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
