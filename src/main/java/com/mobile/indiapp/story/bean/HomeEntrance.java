package com.mobile.indiapp.story.bean;

/**
 * The story entrance on the home page: texts, how the days block shows, its background and the link it opens.
 */
public class HomeEntrance {

    public String entranceTitle;
    public String entranceDesc;
    public int entranceContentDays;
    public int entranceContentDaysLayout;
    public String entranceContentDaysDesc;
    public String entranceContentCustom;
    public String storyBtnTxt;
    public String bottomBg;
    public String clickAction;

    @Override
    public String toString() {
        return "HomeEntrance{entranceTitle=" + entranceTitle + ", entranceDesc=" + entranceDesc
                + ", entranceContentDays=" + entranceContentDays + ", clickAction=" + clickAction + "}";
    }
}
