package app.cache.listener;

import java.util.ArrayList;

import app.cache.model.CacheItem;

/**
 * onStatsItem and onStatsComplete come from the size observer, not the task thread.
 */
public interface PackageStatsListener {
    public void onStatsStart();

    public void onStatsItem(CacheItem item);

    public void onPartialResult(ArrayList<CacheItem> result);

    public void onStatsComplete(ArrayList<CacheItem> result);
}
