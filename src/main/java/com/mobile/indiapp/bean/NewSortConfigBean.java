/*
 * Header of the new-sort page: picture, title and description, with setters for the two texts
 * only, so the image keeps its parsed value.
 */
package com.mobile.indiapp.bean;

/**
 * The new-sort page's header: its picture, title and description.
 */
public class NewSortConfigBean {

    public String image;
    public String title;
    public String describe;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
