package com.mobile.indiapp.bean;

/**
 * A rank list the search page can show: the source its hot list is read from.
 */
public class RankConfigModel {

    public int sourceId;
    public String name;
}
