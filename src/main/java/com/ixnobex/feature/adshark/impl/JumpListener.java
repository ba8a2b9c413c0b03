package com.ixnobex.feature.adshark.impl;

/**
 * Outcome of a click that should end in the app market.
 */
public interface JumpListener {
    void onJumpToMarketSuccess();

    void onJumpToMarketFail();
}
