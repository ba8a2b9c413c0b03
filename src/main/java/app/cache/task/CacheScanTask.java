/*
 * Walks external storage on a background thread and sorts matched directories and files into
 * cache, ad, log, temp and apk groups. scanDirectory adds each find to one of the group fields and
 * reports it through onItemFound, and reports each directory visited through onPathScanned.
 * Afterwards doInBackground sorts each non-empty group largest first and puts it in results under
 * a numeric key before calling onScanFinished. The group items and results are written only by the
 * task thread; onCancelled hands the same results object to the listener.
 */
package app.cache.task;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.SparseArray;

import app.cache.listener.CacheScanListener;
import app.cache.model.CacheItem;
import app.util2.AppUtils;
import app.util2.FileUtils2;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;
import java.util.Collections;

/**
 * specific for mountable external storage
 */
public class CacheScanTask extends AsyncTask<Void, Void, Void> {

    /**
     * Filled at the end of doInBackground with only the groups whose size is above zero: key 2
     * apk, 3 temp, 4 log, 5 cache, 8 ad.
     */
    public SparseArray<CacheItem> results;

    public CacheScanListener listener;

    /**
     * Group accumulators: scanDirectory appends children and adds their sizes here; each starts
     * with no children and size 0.
     */
    public CacheItem apkItem;
    public CacheItem logItem;
    public CacheItem tempItem;
    public CacheItem cacheItem;
    public CacheItem adItem;

    /**
     * When true, .apk files match no branch and are ignored rather than counted in apkItem.
     */
    public boolean skipApks;

    /**
     * listener must not be null: onScanStarted, onScanFinished and onScanCancelled call it without a
     * check.
     */
    public CacheScanTask(CacheScanListener listener, boolean skipApks) {
        results = new SparseArray<CacheItem>();
        this.listener = listener;
        apkItem = new CacheItem();
        logItem = new CacheItem();
        tempItem = new CacheItem();
        cacheItem = new CacheItem();

        adItem = new CacheItem();

        this.skipApks = skipApks;
    }

    @Override
    public void onCancelled() {
        // On cancel, scanDirectory returns early but doInBackground still groups what was found
        // and calls onScanFinished; this then reports the same results object again through
        // onScanCancelled.
        super.onCancelled();
        listener.onScanCancelled(results);
    }

    @Override
    public Void doInBackground(Void... params) {

        listener.onScanStarted();

        // A null root skips the walk, so every group stays at size 0 and results stays empty.
        File root = Environment.getExternalStorageDirectory();
        if (root != null) {
            scanDirectory(root, 0);
        }

        if (apkItem.size > 0) {
            // compareTo orders by ascending size, so sort then reverse puts the largest child
            // first, e.g. sizes 5, 20, 10 become 20, 10, 5.
            Collections.sort(apkItem.children);
            Collections.reverse(apkItem.children);
            results.put(2, apkItem);
        }

        if (logItem.size > 0) {
            Collections.sort(logItem.children);
            Collections.reverse(logItem.children);
            results.put(4, logItem);
        }

        if (tempItem.size > 0) {
            Collections.sort(tempItem.children);
            Collections.reverse(tempItem.children);
            results.put(3, tempItem);
        }

        if (cacheItem.size > 0) {
            Collections.sort(cacheItem.children);
            Collections.reverse(cacheItem.children);
            results.put(5, cacheItem);

        }

        if (adItem.size > 0) {
            Collections.sort(adItem.children);
            Collections.reverse(adItem.children);
            results.put(8, adItem);

        }

        // Runs on the background thread, not the main thread.
        listener.onScanFinished(results);
        return null;
    }

    public final void scanDirectory(File dir, int depth) {

        // Depth 0 lists the root's own entries and recursion stops at depth 3, so entries at most
        // four levels below the root are examined; the depth check also stops a direct call with a
        // larger depth.
        if (dir == null || !dir.exists() || depth > 3) {
            return;
        }

        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable path or a non-directory, which ends this level
        // silently.
        if (files == null) {
            return;
        }

        for (File file : files) {

            // Checked per entry so a cancel stops the walk within one entry; each recursion level
            // checks too, so the whole walk unwinds.
            if (isCancelled()) {
                return;
            }

            // These four names are skipped only directly under the root, neither measured nor
            // descended into.
            if (depth == 0 && ("wa".equals(file.getName()) || "9appsPro".equals(file.getName()) || "crashsdk".equals
                    (file.getName()) || "DCIM".equals(file.getName()))) {
                continue;
            }

            if (file.isDirectory()) {

                if (listener != null) {
                    listener.onPathScanned(file.getPath());
                }

                String name = file.getName();

                // Branch order decides the group: a name such as logcache matches here first and
                // goes to cacheItem, not logItem. A matched directory is measured whole with
                // calculateSize and never descended into.
                if (name.equalsIgnoreCase("cache") || name.endsWith("cache") || name.endsWith("Cache")) {
                    // ends with cache or Cache
                    long size = FileUtils2.calculateSize(file);
                    if (size > 0) {
                        CacheItem item = new CacheItem();
                        item.size = size;
                        // Name is parent folder plus directory name, e.g. a directory Foo/cache on
                        // storage is named Foo/cache.
                        item.name = file.getParentFile().getName() + File.separator + name;
                        item.path = file.getAbsolutePath();
                        cacheItem.children.add(item);
                        cacheItem.size += item.size;

                        if (listener != null) {
                            listener.onItemFound(5, item);
                        }
                    }
                } else if (file.getParent().endsWith("/Android/data")) {
                    // cache items in the app dir
                    boolean skip = true;
                    // Counted only if the folder name contains a dot, does not start with one, and
                    // is not an installed package: com.example.gone counts, com.example.present is
                    // skipped, and being in this branch it is not scanned further either.
                    if (!name.startsWith(".") && !AppUtils.isPackageInstalled(NineAppsApplication.getContext(), name)
                            && name.contains(".")) {
                        skip = false;
                    }
                    long size = skip ? 0 : FileUtils2.calculateSize(file);
                    if (!skip && size > 0) {
                        CacheItem item = new CacheItem();
                        item.size = size;
                        item.name = file.getParentFile().getName() + File.separator + name;
                        item.path = file.getAbsolutePath();
                        // These go into cacheItem, stored under key 5, while the listener is told
                        // type 6.
                        cacheItem.children.add(item);
                        cacheItem.size += item.size;

                        if (listener != null) {
                            listener.onItemFound(6, item);
                        }
                    }
                } else if (name.equalsIgnoreCase("ads") || name.equalsIgnoreCase(".ads") || name.equalsIgnoreCase(".ad") || name.equalsIgnoreCase("ad")) {
                    // Matches ads, .ads, ad and .ad in any case; the whole folder size goes to
                    // adItem.
                    long size = FileUtils2.calculateSize(file);
                    if (size > 0) {
                        CacheItem item = new CacheItem();
                        item.size = size;
                        item.name = file.getParentFile().getName() + File.separator + name;
                        item.path = file.getAbsolutePath();
                        adItem.children.add(item);
                        adItem.size += item.size;

                        if (listener != null) {
                            listener.onItemFound(8, item);
                        }
                    }

                } else if (name.equalsIgnoreCase("logs") || name.equalsIgnoreCase(".logs") || name.equalsIgnoreCase
                        (".log") || name.equalsIgnoreCase("log") || name.startsWith("log_") || name.endsWith("_log")) {
                    // logs
                    long size = FileUtils2.calculateSize(file);

                    // Log folders match exact names in any case, or a case-sensitive log_ prefix
                    // or _log suffix; zero-size folders are dropped.
                    if (size > 0) {
                        CacheItem item = new CacheItem();
                        item.size = size;
                        item.name = file.getParentFile().getName() + File.separator + name;
                        item.path = file.getAbsolutePath();
                        logItem.children.add(item);
                        logItem.size += item.size;

                        if (listener != null) {
                            listener.onItemFound(4, item);
                        }
                    }
                } else if (name.equalsIgnoreCase("temp") || name.equalsIgnoreCase(".temp") || name.equalsIgnoreCase(".tmp") || name.equalsIgnoreCase("tmp") || name.startsWith("tmp_") || name.endsWith("_tmp")) {
                    // temp files
                    long size = FileUtils2.calculateSize(file);

                    // Temp folders match exact names in any case, or a case-sensitive tmp_ prefix
                    // or _tmp suffix; zero-size folders are dropped.
                    if (size > 0) {
                        CacheItem item = new CacheItem();
                        item.size = size;
                        item.name = file.getParentFile().getName() + File.separator + name;
                        item.path = file.getAbsolutePath();
                        tempItem.children.add(item);
                        tempItem.size += item.size;

                        if (listener != null) {
                            listener.onItemFound(3, item);
                        }
                    }
                } else {
                    // Rechecked before recursing so a cancel does not start a new subtree.
                    if (isCancelled()) {
                        return;
                    }

                    // Only directories that matched no group are descended into.
                    if (depth < 3) {
                        scanDirectory(file, depth + 1);
                    }
                }
            } else if (file.isFile()) {
                // type stays 0 and item stays null for files matching no suffix, so nothing is
                // reported for them.
                int type = 0;

                CacheItem item = null;

                String name = file.getName();

                // File entries use their own length and bare file name, unlike directory entries
                // which carry a parent/dir name; the suffix checks are case-sensitive.
                if (name.endsWith(".apk") && !skipApks) {
                    item = new CacheItem();
                    item.size = file.length();
                    item.name = name;
                    item.path = file.getAbsolutePath();
                    item.isRemovable = false;
                    item.isFile = true;

                    apkItem.children.add(item);
                    apkItem.size += item.size;

                    type = 2;
                } else if (name.endsWith(".log")) {
                    item = new CacheItem();
                    item.size = file.length();
                    item.name = name;
                    item.path = file.getAbsolutePath();
                    item.isRemovable = false;
                    item.isFile = true;

                    logItem.children.add(item);
                    logItem.size += item.size;

                    type = 4;
                } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                    item = new CacheItem();
                    item.size = file.length();
                    item.name = name;
                    item.path = file.getAbsolutePath();
                    item.isRemovable = false;
                    item.isFile = true;

                    tempItem.children.add(item);
                    tempItem.size += item.size;

                    type = 3;
                }

                if (item != null && listener != null) {
                    listener.onItemFound(type, item);
                }
            }
        }
    }

}
