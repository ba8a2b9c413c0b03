package com.ixnobex.feature.adshark.utils;

import app.ads.AdSdkManager;

/**
 * What the ad SDK asks of the app: its settings (the AdSdkManager config) and the device ids.
 */
public class AbilitySupport {

    public interface IAbilitySupport {
        String getAndroidid();

        String getGaid();
    }

    private static final AbilitySupport sInstance = new AbilitySupport();

    public IAbilitySupport abilitySupport;

    public static AbilitySupport getInstance() {
        return sInstance;
    }

    public void setAbilitySupport(IAbilitySupport abilitySupport) {
        this.abilitySupport = abilitySupport;
    }

    public IAbilitySupport getAbilitySupport() {
        return abilitySupport;
    }

    /**
     * The app's ad settings; null until AdSdkManager.setConfig has run.
     */
    public AdSdkManager.AppInfoProvider getSupport() {
        return AdSdkManager.getInstance().getConfig();
    }

    public AdSdkManager.AppInfoProvider getConfig() {
        return AdSdkManager.getInstance().getConfig();
    }
}
