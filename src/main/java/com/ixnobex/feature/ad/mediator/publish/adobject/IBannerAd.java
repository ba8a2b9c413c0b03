/*
 * Banner ad object shown inside a caller-supplied FrameLayout, then destroyed explicitly by the
 * caller.
 */
package com.ixnobex.feature.ad.mediator.publish.adobject;

import android.content.Context;
import android.widget.FrameLayout;

public interface IBannerAd extends IAdObject{
    void showAd(Context context, FrameLayout frameLayout);

    void destroyAd();
}
