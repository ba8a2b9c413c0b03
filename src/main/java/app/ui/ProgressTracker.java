/*
 * Accumulates cache byte counts per integer key alongside a grand total, and groups cache items
 * into per-key lists created on first use. Each map is locked on itself while it is updated.
 */
package app.ui;

import android.util.SparseArray;

import app.cache.model.CacheItem;

import java.util.ArrayList;

/**
 * Progress Tracker of size and record list for record caches.
 */
public class ProgressTracker {
    public SparseArray totalsByKey = new SparseArray();
    public SparseArray<ArrayList<CacheItem>> listsByKey = new SparseArray<>();
    public long totalBytes = 0;

    public void addBytes(int key, long incrementBytes) {
        synchronized (totalsByKey) {
            totalBytes += incrementBytes;
            Object sizeToAdd = totalsByKey.get(key);
            // An absent or non-Long entry is replaced with the increment, so a key's first call
            // starts its subtotal, e.g. adding 100 then 50 to key 3 stores 150.
            if (!(sizeToAdd instanceof Long)) {
                totalsByKey.put(key, Long.valueOf(incrementBytes));
            } else {
                totalsByKey.put(key, (Long) sizeToAdd + incrementBytes);
            }
        }
    }

    public void addRecord(int key, CacheItem cacheItem) {
        if (cacheItem == null) return;
        synchronized (listsByKey) {
            ArrayList<CacheItem> links = listsByKey.get(key);
            if (links == null) {
                links = new ArrayList<>();
                listsByKey.put(key, links);
            }
            links.add(cacheItem);
        }
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
