package com.mobile.indiapp.appdetail.bean;

/**
 * One game news item of the "news" array: title, summary, picture, publish time (ms) and the link
 * it opens.
 */
public class GameInformation {
    public String title;
    public String desc;
    public String picture;
    public long publishTime;
    public String link;
}
