package com.ixnobex.feature.ad.mediator.interstitial.impl.api;

import com.ixnobex.feature.ad.plugin.AdPluginObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins an interstitial ad to the page that shows it: the ad registers under its unique id, the
 * page finds it by that id and posts its impression, click and close back to it.
 */
public class ApiInterstitialObserver {

    public interface ObserverListener {
        void performAction(int action);

        AdPluginObject getAdPluginObject();
    }

    private static final Map<String, ObserverListener> sObservers = new HashMap<>();

    public static synchronized void registerObserver(ObserverListener listener) {
        if (listener != null && listener.getAdPluginObject() != null) {
            sObservers.put(listener.getAdPluginObject().getUniqueId(), listener);
        }
    }

    public static synchronized void unReigsterObserver(String impId) {
        sObservers.remove(impId);
    }

    public static void postAction(String impId, int action) {
        ObserverListener listener;
        synchronized (ApiInterstitialObserver.class) {
            listener = sObservers.get(impId);
        }
        if (listener != null) {
            listener.performAction(action);
        }
    }

    public static synchronized ApiInterstitialAd getApiInterstitialAd(String impId) {
        ObserverListener listener = sObservers.get(impId);
        return listener instanceof ApiInterstitialAd ? (ApiInterstitialAd) listener : null;
    }

    public static synchronized AdPluginObject getAdPluginObject(String impId) {
        ObserverListener listener = sObservers.get(impId);
        return listener == null ? null : listener.getAdPluginObject();
    }
}
