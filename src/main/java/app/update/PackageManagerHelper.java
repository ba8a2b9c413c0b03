/*
 * Keeps a map from package name to PackageInfo for installed apps: cacheInstalledApps replaces it
 * wholesale, while onPackageAdded and onPackageRemoved patch single entries. Every read and write
 * of the map holds the map's own lock, and readers get copies, so no caller iterates the live map.
 * After each change, the registered callbacks are notified outside that lock. A lookup that misses
 * the map asks the PackageManager directly, so isInstalled answers even before the first scan.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.callback.PackageCallback;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cache of the installed user apps, filled by the installed-app scan (cacheInstalledApps) and
 * kept current by the package broadcasts (onPackageAdded / onPackageRemoved). Registered
 * PackageCallbacks hear of each change and of the end of a scan.
 */
public class PackageManagerHelper {

    private static volatile PackageManagerHelper instance;

    /**
     * ArrayMap is not thread-safe, so every access below synchronizes on this object.
     */
    private final ArrayMap<String, PackageInfo> packages = new ArrayMap<String, PackageInfo>();
    /**
     * Each notification loop iterates a snapshot, so a callback may add or remove callbacks while
     * the loop runs.
     */
    private final List<PackageCallback> callbacks = new CopyOnWriteArrayList<PackageCallback>();

    public static PackageManagerHelper getInstance() {
        // Double-checked locking; the volatile field makes other threads see a fully constructed
        // instance.
        if (instance == null) {
            synchronized (PackageManagerHelper.class) {
                if (instance == null) {
                    instance = new PackageManagerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the cache with the scan's result and tells every callback the scan is complete.
     */
    public void cacheInstalledApps(Map<String, PackageInfo> scanned) {
        synchronized (packages) {
            // Clearing first drops any package the scan did not report; a null scan leaves the
            // cache empty.
            packages.clear();
            if (scanned != null) {
                packages.putAll(scanned);
            }
        }
        // Called after the lock is released, so a slow callback does not block other threads
        // reading the cache.
        for (PackageCallback callback : callbacks) {
            callback.onComplete();
        }
    }

    public void onPackageAdded(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // A package the PackageManager cannot find, for example one removed again at once, is
        // neither cached nor announced.
        PackageInfo info = queryPackageInfo(context, packageName);
        if (info == null) {
            return;
        }
        synchronized (packages) {
            packages.put(packageName, info);
        }
        for (PackageCallback callback : callbacks) {
            callback.onPackageFound(info);
        }
    }

    public void onPackageRemoved(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        synchronized (packages) {
            packages.remove(packageName);
        }
        for (PackageCallback callback : callbacks) {
            callback.onPackageMissing(packageName);
        }
    }

    /**
     * A copy of the installed apps by package name.
     */
    public ArrayMap<String, PackageInfo> getInstalledPackages() {
        synchronized (packages) {
            // The copy is taken under the lock; later cache changes do not show in it, and the
            // caller may modify it.
            return new ArrayMap<String, PackageInfo>(packages);
        }
    }

    public ArrayMap<String, PackageInfo> getPackages() {
        return getInstalledPackages();
    }

    public ArrayMap<String, PackageInfo> getPackageMap() {
        return getInstalledPackages();
    }

    /**
     * The installed apps the update lists are filtered by: an update is listed only for a
     * package that is a key here.
     */
    public ArrayMap<String, PackageInfo> getIgnoredPackageMap() {
        return getInstalledPackages();
    }

    public List<PackageInfo> getPackageList() {
        synchronized (packages) {
            return new ArrayList<PackageInfo>(packages.values());
        }
    }

    /**
     * The cached package info, else the system's; null when the package is not installed.
     */
    public PackageInfo getPackageInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageInfo info;
        synchronized (packages) {
            info = packages.get(packageName);
        }
        if (info != null) {
            return info;
        }
        // A miss is not stored back, so every lookup of an uncached name queries the system again.
        return queryPackageInfo(NineAppsApplication.getContext(), packageName);
    }

    public boolean isInstalled(String packageName) {
        return getPackageInfo(packageName) != null;
    }

    /**
     * Flags 0 asks only for basic info; a null context, an unknown name or any runtime exception
     * all give null, so a failed lookup reads as not installed.
     */
    private static PackageInfo queryPackageInfo(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void addCallback(PackageCallback callback) {
        // The contains check keeps a callback from being registered twice, so it hears each event
        // once; null is ignored.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(PackageCallback callback) {
        // Removing a callback that was never added does nothing.
        callbacks.remove(callback);
    }

    public void addListener(PackageCallback callback) {
        addCallback(callback);
    }

    public void removeListener(PackageCallback callback) {
        removeCallback(callback);
    }

    public void register(PackageCallback callback) {
        addCallback(callback);
    }

    public void unregister(PackageCallback callback) {
        removeCallback(callback);
    }

    public void registerCallback(PackageCallback callback) {
        addCallback(callback);
    }

    public void unregisterCallback(PackageCallback callback) {
        removeCallback(callback);
    }

    public void addPackageCallback(PackageCallback callback) {
        addCallback(callback);
    }

    public void removePackageCallback(PackageCallback callback) {
        removeCallback(callback);
    }
}
