/*
 * Rewarded video ad object that is shown from an Activity.
 */
package com.ixnobex.feature.ad.mediator.publish.adobject;

import android.app.Activity;

/**
 * 激励视频类
 */
public interface IRewardAd extends IAdObject {
    void showAd(Activity activity);

}
