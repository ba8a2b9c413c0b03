package com.ixnobex.feature.adshark.impl;

import com.ixnobex.feature.ad.plugin.AdPluginObject;

import java.util.List;

/**
 * Events of the ads of one NativeAd: load, impression, click, download and close.
 */
public interface NativeAdListener {
    void onAdLoadFailed(int code, String error);

    void onAdLoaded(List<AdPluginObject> adPluginObjects);

    void onAdClick(AdPluginObject adPluginObject);

    void onAdClosed(AdPluginObject adPluginObject);

    void onAdImpression(AdPluginObject adPluginObject);

    void onAdNeedDownload(AdPluginObject adPluginObject, String downloadUrl);
}
