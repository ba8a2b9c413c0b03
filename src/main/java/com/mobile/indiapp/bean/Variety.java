package com.mobile.indiapp.bean;

/**
 * A variety banner of the home feed: its image, where it leads and its kind.
 */
public class Variety {

    public String imgUrl;
    public String jumpUrl;
    public int varietyType;
}
