package com.ixnobex.feature.ad.mediator.publish;

import android.content.Context;

/**
 * The ad mediator: holds the placement config and makes a loader per placement.
 */
public interface ISPAdManager {
    void initAd(AdConfig config);

    IAdLoader createAdLoader(Context context, String placement);

    boolean havePlacement(String placementId);
}
