/*
 * Gathers the app cache size of each installed package and delivers them as one "system cache"
 * item. doInBackground records each package's label, then asks the package manager for its sizes
 * through a reflective getPackageSizeInfo call reporting to one shared PackageStatsObserver. The
 * observer adds each non-empty size to items and totalSize and counts callbacks; when the count
 * equals totalCount it sorts items largest first and calls onScanFinished. A cancel during the
 * loop stops new requests and reports a sorted copy of what has arrived so far.
 */
package app.cache.task;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.RemoteException;

import app.cache.listener.PackageStatsListener;
import app.cache.model.CacheItem;

import com.mobile.indiapp.common.NineAppsApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PackageSizeTask extends AsyncTask<Void, Void, Void> {

    public PackageStatsListener listener;

    /**
     * Incremented once per observer callback, successful or not; reset to 0 before any request is
     * made.
     */
    public int completedCount;

    public int totalCount;

    /**
     * Sum of cacheSize plus externalCacheSize over items with a positive size; updated under the
     * items lock.
     */
    public long totalSize = 0;

    public ArrayList<CacheItem> items;

    /**
     * Package name to app label, filled before each size request so the observer finds the label
     * for that package.
     */
    public HashMap<String, String> labels;

    public PackageSizeTask(PackageStatsListener listener) {
        this.listener = listener;
    }

    @Override
    public Void doInBackground(Void... params) {

        listener.onScanStarted();

        PackageManager pm = NineAppsApplication.getContext().getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(256);

        IPackageStatsObserver.Stub observer = new PackageStatsObserver();
        completedCount = 0;
        // onScanFinished fires only when completedCount reaches this. With no apps, it never
        // fires.
        totalCount = apps.size();

        items = new ArrayList<CacheItem>();
        labels = new HashMap<String, String>();

        for (int i = 0; i < totalCount; i++) {
            // On cancel, the sizes gathered so far go out largest first through onScanCancelled;
            // only the children list is passed.
            if (isCancelled()) {

                if (listener != null) {
                    CacheItem systemItem = new CacheItem();
                    systemItem.name = "system cache";
                    systemItem.size = totalSize;

                    // Copied under the items lock because observer callbacks may still be adding
                    // to items.
                    ArrayList<CacheItem> snapshot;
                    synchronized (items) {
                        snapshot = new ArrayList<CacheItem>(items);
                    }
                    Collections.sort(snapshot);
                    Collections.reverse(snapshot);
                    systemItem.children = snapshot;

                    systemItem.isFile = true;
                    systemItem.isRemovable = false;

                    listener.onScanCancelled(systemItem.children);
                }
                // Packages never requested never call back, so completedCount cannot reach
                // totalCount and onScanFinished does not fire after a cancel.
                return null;
            }

            ApplicationInfo applicationInfo = apps.get(i);

            // Put before requestPackageSize so the label exists when this package's callback reads
            // it.
            labels.put(applicationInfo.packageName, pm.getApplicationLabel
                    (applicationInfo).toString());

            requestPackageSize(applicationInfo
                            .packageName,
                    observer);

        }
        return null;
    }

    public void requestPackageSize(String packageName, IPackageStatsObserver.Stub observer) {
        String methodName = "getPackageSizeInfo";
        PackageManager pm = NineAppsApplication.getContext().getPackageManager();
        try {
            // Looked up by reflection; any failure is logged and reported to the observer as an
            // unsuccessful result.
            Method method = pm.getClass().getMethod(methodName, new Class[]{String.class,
                    IPackageStatsObserver.class});
            method.invoke(pm, packageName, observer);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            reportFailure(observer);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            reportFailure(observer);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            reportFailure(observer);
        }
    }

    /**
     * Sends a failed result straight to the observer so completedCount still advances and a failed
     * request counts toward totalCount.
     */
    private void reportFailure(IPackageStatsObserver.Stub observer) {
        try {
            observer.onGetStatsCompleted(null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public class PackageStatsObserver extends IPackageStatsObserver.Stub {

        @Override
        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) throws RemoteException {

            // Counted before the success check so null or failed results still count toward
            // completion.
            completedCount++;

            if (packageStats != null && succeeded) {

                CacheItem item = new CacheItem();
                item.packageName = packageStats.packageName;
                item.name = labels.get(item.packageName);
                // Internal and external cache only, e.g. cacheSize 4096 and externalCacheSize 1024
                // give 5120.
                item.size = (packageStats.cacheSize + packageStats.externalCacheSize);

                // Zero-size packages still reach onItemFound but are left out of items and
                // totalSize.
                if (item.size > 0) {
                    synchronized (items) {
                        items.add(item);
                        totalSize += item.size;
                    }
                }

                listener.onItemFound(item);
            }

            // Fires when the number of callbacks equals the number of installed apps, e.g. 40 apps
            // need 40 callbacks.
            if (completedCount == totalCount) {

                CacheItem systemItem = new CacheItem();
                systemItem.name = "system cache";
                systemItem.size = totalSize;

                Collections.sort(items);
                Collections.reverse(items);
                // Unlike the cancel path, the children list is items itself, not a copy.
                systemItem.children = items;

                systemItem.isFile = true;
                systemItem.isRemovable = false;

                // Delivered as a one-element list holding only systemItem.
                ArrayList<CacheItem> categories = new ArrayList<CacheItem>();
                categories.add(systemItem);

                listener.onScanFinished(categories);

            }


        }
    }


}
