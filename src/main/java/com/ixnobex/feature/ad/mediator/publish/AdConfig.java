/*
 * Holds the mediator's settings, filled through the nested Builder; build returns the same
 * instance the Builder keeps editing, so setters called after build still change it.
 */
package com.ixnobex.feature.ad.mediator.publish;

import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapterFactory;

/**
 * Mediator settings handed to ISPAdManager.initAd.
 */
public class AdConfig {
    public IAdAdapterFactory adAdapterFactory;
    /**
     * Both flags are copied into GlobalConfig's statics by its init.
     */
    public boolean debug;
    public String configUrl;
    public boolean uploadByRandom;

    public IAdAdapterFactory getAdAdapterFactory() {
        return adAdapterFactory;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public boolean isUploadByRandom() {
        return uploadByRandom;
    }

    public static class Builder {
        /**
         * Each Builder makes one AdConfig when it is created; fields left unset keep Java
         * defaults, null and false.
         */
        public AdConfig config = new AdConfig();

        public Builder setAdAdapterFactory(IAdAdapterFactory factory) {
            config.adAdapterFactory = factory;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setConfigUrl(String configUrl) {
            config.configUrl = configUrl;
            return this;
        }

        public Builder setUploadByRandom(boolean uploadByRandom) {
            config.uploadByRandom = uploadByRandom;
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}
