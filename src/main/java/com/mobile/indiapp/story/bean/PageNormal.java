package com.mobile.indiapp.story.bean;

/**
 * One story page: its image, the buttons on it and the text it shares.
 */
public class PageNormal {

    public String pageImg;
    public String shareString;
    public String shareImg;
    public StoryPageButton leftBtn;
    public StoryPageButton rightBtn;
    public StoryNextPageButton imageBtn;
}
