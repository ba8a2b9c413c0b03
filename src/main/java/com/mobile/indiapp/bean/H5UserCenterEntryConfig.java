package com.mobile.indiapp.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The web entry of the user centre menu: its icon, name, badge and link.
 */
public class H5UserCenterEntryConfig {

    @SerializedName("icon")
    public String mIconUrl;
    @SerializedName("title")
    public String mName;
    @SerializedName("subscript")
    public String mSubscriptUrl;
    @SerializedName("url")
    public String mJumpLink;
}
