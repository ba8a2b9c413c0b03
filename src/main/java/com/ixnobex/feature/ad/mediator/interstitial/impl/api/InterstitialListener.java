/*
 * Callbacks for one interstitial: load outcome, impression, click, a download request carrying its
 * URL, and close; only the load failure passes no ad object.
 */
package com.ixnobex.feature.ad.mediator.interstitial.impl.api;

import com.ixnobex.feature.ad.mediator.publish.adobject.IAdInterstitial;

/**
 * Events of one interstitial ad.
 */
public interface InterstitialListener {
    void onAdLoaded(IAdInterstitial ad);

    void onAdLoadFailed(int code, String msg);

    void onAdImpression(IAdInterstitial ad);

    void onAdClick(IAdInterstitial ad);

    void onAdNeedDownload(IAdInterstitial ad, String url);

    void onAdClosed(IAdInterstitial ad);
}
