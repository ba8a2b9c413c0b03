package com.ixnobex.feature.adshark.impl.banner;

import android.content.Context;

import com.ixnobex.feature.adshark.impl.NativeAd;
import com.ixnobex.feature.adshark.impl.NativeAdListener;

/**
 * A banner: a NativeAd whose view is the banner container.
 */
public class BannerAd extends NativeAd {

    public BannerAd(Context context, NativeAdListener listener) {
        super(context, listener);
    }
}
