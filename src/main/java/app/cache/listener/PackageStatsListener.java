package app.cache.listener;

import java.util.ArrayList;

import app.cache.model.CacheItem;

/**
 * onItemFound and onScanFinished come from the size observer, not the task thread.
 */
public interface PackageStatsListener {
    public void onScanStarted();

    public void onItemFound(CacheItem item);

    public void onScanCancelled(ArrayList<CacheItem> result);

    public void onScanFinished(ArrayList<CacheItem> result);
}
