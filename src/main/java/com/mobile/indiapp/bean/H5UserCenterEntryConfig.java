package com.mobile.indiapp.bean;

/**
 * The web entry of the user centre menu: its icon, name, badge and link.
 */
public class H5UserCenterEntryConfig {

    public String mIconUrl;
    public String mName;
    public String mSubscriptUrl;
    public String mJumpLink;
}
