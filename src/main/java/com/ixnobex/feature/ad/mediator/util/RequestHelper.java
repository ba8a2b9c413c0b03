package com.ixnobex.feature.ad.mediator.util;

import com.ixnobex.feature.ad.mediator.entity.AdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the failures of each ad unit in a row; a unit that failed too often is skipped for a while.
 */
public class RequestHelper {
    public static final int MAX_FAIL_COUNT = 3;
    public static final long SKIP_DURATION = 10 * 60 * 1000L;

    private static final Map<String, int[]> sFailCounts = new HashMap<>();
    private static final Map<String, Long> sLastFailTimes = new HashMap<>();

    private static String keyOf(AdRequest adRequest) {
        return adRequest.getPlatform() + "_" + adRequest.getUnitid();
    }

    public static synchronized boolean isSkipRequestAd(AdRequest adRequest) {
        if (adRequest == null) {
            return false;
        }
        String key = keyOf(adRequest);
        int[] count = sFailCounts.get(key);
        if (count == null || count[0] < MAX_FAIL_COUNT) {
            return false;
        }
        Long last = sLastFailTimes.get(key);
        if (last != null && System.currentTimeMillis() - last < SKIP_DURATION) {
            return true;
        }
        // The pause is over: the unit gets one more try before it can be skipped again.
        count[0] = MAX_FAIL_COUNT - 1;
        return false;
    }

    public static void recordRequest(AdRequest adRequest, boolean success) {
        recordRequest(adRequest, success, 0);
    }

    public static synchronized void recordRequest(AdRequest adRequest, boolean success, int errorCode) {
        if (adRequest == null) {
            return;
        }
        String key = keyOf(adRequest);
        if (success) {
            sFailCounts.remove(key);
            sLastFailTimes.remove(key);
            return;
        }
        int[] count = sFailCounts.get(key);
        if (count == null) {
            count = new int[1];
            sFailCounts.put(key, count);
        }
        count[0]++;
        sLastFailTimes.put(key, System.currentTimeMillis());
    }
}
