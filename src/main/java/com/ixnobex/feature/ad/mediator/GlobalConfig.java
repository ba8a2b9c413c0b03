/*
 * Copies two flags from the AdConfig into statics at init; a null config leaves the earlier
 * values, false by default, in place.
 */
package com.ixnobex.feature.ad.mediator;

import com.ixnobex.feature.ad.mediator.publish.AdConfig;

/**
 * Mediator-wide settings taken from the AdConfig at init.
 */
public class GlobalConfig {
    public static boolean uploadByRandom;
    public static boolean debug;

    public static void init(AdConfig config) {
        if (config == null) {
            return;
        }
        uploadByRandom = config.isUploadByRandom();
        debug = config.isDebug();
    }
}
