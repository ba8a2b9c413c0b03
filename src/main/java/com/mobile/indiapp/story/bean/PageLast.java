package com.mobile.indiapp.story.bean;

/**
 * The last story page: its background colour, the resource names of its parts and what it shares.
 */
public class PageLast {

    public String backgroundColor;
    public String storyBgTop;
    public String storyBgRight;
    public String storyBgBottom;
    public String storyGridBg;
    public String storyGridCenterBg;
    public String storyGridBottomBg;
    public String storyGridBottom;
    public String storyGridBtn;
    public String shareString;
    public String shareImg;
}
