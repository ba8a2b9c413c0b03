/*
 * Interstitial ad object that is loaded first, then shown with a context.
 */
package com.ixnobex.feature.ad.mediator.publish.adobject;

import android.content.Context;

/**
 * 插屏类
 */
public interface IAdInterstitial extends IAdObject {
    void loadAd();

    void showAd(Context context);
}
