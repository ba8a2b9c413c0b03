package app.cache.listener;

import android.util.SparseArray;

import app.cache.model.CacheItem;

/**
 * Callbacks other than onScanCancelled arrive on the scan's background thread.
 */
public interface CacheScanListener {
    public void onScanStart();

    public void onItemFound(int type, CacheItem item);

    public void onDirectoryFound(String path);

    public void onScanComplete(SparseArray<CacheItem> result);

    public void onScanCancelled(SparseArray<CacheItem> result);
}
