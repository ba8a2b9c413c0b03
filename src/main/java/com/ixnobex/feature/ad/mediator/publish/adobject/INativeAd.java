/*
 * Native ad object rendered into a NativeAdView with a context, and destroyed by the caller when
 * done.
 */
package com.ixnobex.feature.ad.mediator.publish.adobject;

import android.content.Context;

import com.ixnobex.feature.ad.mediator.publish.NativeAdView;

public interface INativeAd extends IAdObject {

    void show(Context context, NativeAdView adView);

    void destroy();

}
