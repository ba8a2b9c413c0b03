package com.mobile.indiapp.story.bean;

/**
 * The image button of a story page: its image resource name and the link it opens.
 */
public class StoryNextPageButton {

    public String foreground;
    public String clickAction;
}
