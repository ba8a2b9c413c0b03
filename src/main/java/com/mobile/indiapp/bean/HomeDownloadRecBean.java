package com.mobile.indiapp.bean;

/**
 * What the "users also install" card below a just-downloaded app needs: that app, the card's place,
 * the share of users shown, where its arrow points and how often it was refreshed.
 */
public class HomeDownloadRecBean {

    public AppDetails mAppDetails;
    public int mPosition;
    public int mUserInstallationRatio;
    public int mUpArrowX;
    public int mRefReshCount;
}
