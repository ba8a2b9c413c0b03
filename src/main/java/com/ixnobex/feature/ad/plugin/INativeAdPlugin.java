package com.ixnobex.feature.ad.plugin;

/**
 * Fetches ads of one kind from an ad source; results go to the request's callback.
 */
public interface INativeAdPlugin {
    void request(AdPluginRequest request);

    String getPlatform();
}
