/*
 * Pairs a list of cache items with a running total size that starts at zero.
 */
package app.cache.model;

import java.util.ArrayList;

public class CacheGroup {
    public long totalSize;
    public ArrayList<CacheItem> items;

    public CacheGroup() {
        items = new ArrayList<CacheItem>();
        totalSize = 0;
    }
}
