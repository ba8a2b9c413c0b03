package com.mobile.indiapp.biz.specials.bean;

import java.util.List;

/**
 * A special's detail page: its name and cover, the author (name, icon, description) when there is
 * one, and its apps in titled groups.
 */
public class SpecialDetail {

    public int id;
    public String specialName;
    public String icon;
    public String name;
    public String authorIcon;
    public String description;
    public List<SpecialDetailAppGroup> titleList;
}
