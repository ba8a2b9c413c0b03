package com.ixnobex.feature.ad.mediator.interstitial.impl.api;

/**
 * An interstitial page that decides about the back key.
 */
public interface InterstitialPageInterface {
    /**
     * True when back may close the interstitial.
     */
    boolean onBackPressed();
}
