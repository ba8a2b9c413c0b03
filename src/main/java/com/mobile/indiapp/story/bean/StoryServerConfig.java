package com.mobile.indiapp.story.bean;

/**
 * The story feature's server settings: where its entries show (storySwitch: 1 the home entrance,
 * 2 the about page, 3 both) and the url tag its topic lists are requested with.
 */
public class StoryServerConfig {

    public int storySwitch;
    public String urlTag;

    public int getStorySwitch() {
        return storySwitch;
    }

    public String getUrlTag() {
        return urlTag;
    }
}
