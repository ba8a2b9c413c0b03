package com.ixnobex.feature.ad.mediator.publish;

/**
 * Load and click callbacks that name the loader they come from.
 */
public interface AdLoaderListener {
    void onLoadSuccess(IAdLoader loader);

    void onLoadFailed(IAdLoader loader, String code);

    void onAdClick();
}
