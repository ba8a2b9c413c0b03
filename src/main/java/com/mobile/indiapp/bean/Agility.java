package com.mobile.indiapp.bean;

/**
 * An entry of the quick-entry (agility) row: its icon, title, link and place.
 */
public class Agility {

    public int id;
    public String title;
    public String iconUrl;
    public String content;
    public int position;
}
