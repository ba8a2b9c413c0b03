package com.mobile.indiapp.biz.specials.bean;

/**
 * One row of the special detail list: an app, a group title, the share row (the SpecialDetail) or
 * the recommended specials.
 */
public class SpecialDetailItem {

    private final Object data;

    public SpecialDetailItem(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
