package com.ixnobex.feature.ad.mediator.interstitial.impl.api;

import com.ixnobex.feature.ad.plugin.AdPluginObject;

/**
 * What an interstitial page reads from the activity that hosts it.
 */
public interface InterstitialActivityInterface {
    ApiInterstitialAd getApiInterstitialAd();

    int getColorTheme();

    String getImpId();

    AdPluginObject getAdPluginObject();
}
