/*
 * Provides static helpers shared by native ads. It reports tracker addresses on a background
 * thread, and ImpressionRequest keeps failed calls for a later retry. It also decides whether a
 * click comes too soon after the last one and caches resolved market links by the ad's unique id.
 * Finally, it finds the activity that a view belongs to.
 */
package com.ixnobex.feature.adshark.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;

import com.ixnobex.feature.ad.plugin.AdPluginObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracker reports, the click interval and the resolved market links of the ads.
 */
public class NativeUtils {
    /**
     * This is the minimum gap in milliseconds between two counted clicks, 1000 unless
     * setInvalidClickMillis changes it.
     */
    private static long sInvalidClickMillis = 1000;
    /**
     * The key is AdPluginObject.getUniqueId. The synchronized accessors below guard this HashMap
     * across threads.
     */
    private static final Map<String, String> sGpShortCurUrls = new HashMap<>();

    public static long getInvalidClickMillis() {
        return sInvalidClickMillis;
    }

    public static void setInvalidClickMillis(long millis) {
        sInvalidClickMillis = millis;
    }

    /**
     * With the last click at 5000 and the time now 5800, the gap of 800 is not above 1000, so the
     * click is ignored. A lastClickMillis of 0 lets the first click through.
     */
    public static boolean isClickValid(long lastClickMillis) {
        return System.currentTimeMillis() - lastClickMillis > sInvalidClickMillis;
    }

    public static synchronized String getGpShortCurUrl(String uniqueId) {
        return sGpShortCurUrls.get(uniqueId);
    }

    public static synchronized void setGpShortCurUrl(String uniqueId, String url) {
        sGpShortCurUrls.put(uniqueId, url);
    }

    public static void reportImpressions(Context context, AdPluginObject adObject) {
        if (adObject != null) {
            reportImpressions(context, adObject.getImp_trackers());
        }
    }

    public static void reportClickedImpressions(Context context, AdPluginObject adObject) {
        if (adObject != null) {
            reportImpressions(context, adObject.getClick_trackers());
        }
    }

    /**
     * Calls each tracker address once, in the background; failed calls are made again later.
     */
    public static void reportImpressions(Context context, List<String> trackers) {
        if (trackers == null || trackers.isEmpty()) {
            return;
        }
        // The tracker list is copied, so changes to the ad's list after scheduling do not alter
        // the calls.
        final List<String> urls = new ArrayList<>(trackers);
        final ImpressionRequest request = new ImpressionRequest(context);
        ThreadManager.executeInBackground(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    // Addresses are called in list order on one background task. A failed call
                    // does not stop the rest, because updateImpression reports failure by its
                    // return value.
                    request.updateImpression(url);
                }
            }
        });
    }

    /**
     * The activity a view is shown in, or null.
     */
    public static Activity getEmptyActivity(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        // The loop unwraps ContextWrapper layers, such as a themed wrapper, until it reaches an
        // Activity. A context that is not a wrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
