/*
 * Lists the events NativeAd hands to a video ad's player. When onVideoAdClick returns true,
 * NativeAd skips its own click handling.
 */
package com.ixnobex.feature.adshark.impl;

import android.view.View;

/**
 * Playback and view events of a video ad.
 */
public interface IVideoCallback {
    boolean onVideoAdClick(View view);

    void onImpressionCallback(boolean viewable);

    void onAdAttached(View view);

    void onAdDetached(View view);

    void onVideoPlayComplete();

    void onVideoPlayFail(int code, String errorMsg);

    void onVideoPlayPrecent(int precent);

    void onVideoPlaySucc();
}
