package app.ads.report;

import android.text.TextUtils;

import app.ads.AdLog2;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, per advertised app, the request and impression of the ad last shown and last clicked,
 * so an install that follows can be put down to that ad.
 */
public class AdClickReporter {

    private static final AdClickReporter sInstance = new AdClickReporter();

    public final Map<String, String[]> shownAds = new HashMap<>();
    public final Map<String, String[]> clickedAds = new HashMap<>();

    public static AdClickReporter getInstance() {
        return sInstance;
    }

    public synchronized void onAdShow(String packageName, String reqId, String impId) {
        if (!TextUtils.isEmpty(packageName)) {
            shownAds.put(packageName, new String[]{reqId, impId});
        }
    }

    public synchronized void report(String packageName, String reqId, String impId) {
        AdLog2.i("AdClickReporter", "click " + packageName + " req " + reqId + " imp " + impId);
        if (!TextUtils.isEmpty(packageName)) {
            clickedAds.put(packageName, new String[]{reqId, impId});
        }
    }

    /**
     * The request and impression ids of the last click on an ad of this app, or null.
     */
    public synchronized String[] getClickedAd(String packageName) {
        return clickedAds.get(packageName);
    }
}
