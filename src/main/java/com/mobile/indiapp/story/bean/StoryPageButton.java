package com.mobile.indiapp.story.bean;

/**
 * A text button of a story page: background resource name, text, its colour and size, and the link it opens.
 */
public class StoryPageButton {

    public String background;
    public String text;
    public String textColor;
    public float textSize;
    public String clickAction;
}
