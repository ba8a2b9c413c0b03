/*
 * Callbacks for a storage scan: its start, each found item with its type key, each directory
 * visited, and the finished or cancelled results keyed by type.
 */
package app.cache.listener;

import android.util.SparseArray;

import app.cache.model.CacheItem;

public interface CacheScanListener {
    public void onScanStarted();

    public void onItemFound(int type, CacheItem item);

    public void onPathScanned(String path);

    public void onScanFinished(SparseArray<CacheItem> result);

    public void onScanCancelled(SparseArray<CacheItem> result);
}
