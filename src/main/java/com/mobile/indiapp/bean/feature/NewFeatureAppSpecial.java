package com.mobile.indiapp.bean.feature;

import com.mobile.indiapp.bean.AppSpecial;

/**
 * A special of the new featured page; it is read like any app special, with the tag of its feature.
 */
public class NewFeatureAppSpecial extends AppSpecial {

    public String tagName;

    public String getTagName() {
        return tagName;
    }
}
