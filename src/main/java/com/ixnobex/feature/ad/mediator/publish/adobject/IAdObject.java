package com.ixnobex.feature.ad.mediator.publish.adobject;

import com.ixnobex.feature.ad.mediator.publish.ExtraParams;

/**
 * One filled ad, whatever its network and format.
 */
public interface IAdObject {
    String getAction();

    String getAdPackageName();

    String getAdPlatform();

    String getFormat();

    String getDsp();

    ExtraParams getExtraParams();

    Object getOriginalAd();
}
