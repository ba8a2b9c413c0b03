package app.ads.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The last ad answer of each placement.
 */
public class AdCache {
    private static final AdCache sInstance = new AdCache();

    private final Map<String, Object> cache = new HashMap<>();

    public static AdCache getInstance() {
        return sInstance;
    }

    public synchronized void put(String placementId, Object ads) {
        cache.put(placementId, ads);
    }

    public synchronized Object get(String placementId) {
        return cache.get(placementId);
    }
}
