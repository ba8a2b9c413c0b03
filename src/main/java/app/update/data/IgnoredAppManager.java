/*
 * Keeps an in-memory map from package name to ignored version strings and mirrors it to the
 * ignored_apps table through IgnoredAppDao. Each change locks the map, updates it, calls
 * UpdateManager.notifyUpdateChanged(true), and then queues the database write on the cached thread
 * pool, so the map changes before storage does. The map starts empty; loadIgnoredApps fills it
 * from storage in the background, so isIgnored answers false for stored entries until that load
 * finishes. A single shared instance comes from getInstance.
 */
package app.update.data;

import app.update.db.IgnoredAppDao;
import app.update.UpdateManager;
import app.util2.ListUtils;
import app.util2.ThreadPools;

import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.biz.appupdate.data.IgnoredApp;
import com.mobile.indiapp.biz.database.CommonDB;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 忽略更新的应用管理
 */
public class IgnoredAppManager {
    /**
     * Created lazily by getInstance; the constructor opens the DAO from the application's
     * CommonDB.
     */
    public static IgnoredAppManager instance;

    public IgnoredAppDao dao;

    /**
     * Package name to ignored version names; every method that reads or writes it holds this map's
     * own monitor.
     */
    public HashMap<String, List<String>> ignoredVersions = new HashMap<>();

    public IgnoredAppManager() {
        dao = CommonDB.getInstance(NineAppsApplication.getInstance()).getIgnoredAppDao();
    }

    /**
     * The method is synchronized so two threads calling at once still get the same instance.
     */
    public static synchronized IgnoredAppManager getInstance() {
        if (instance == null) {
            instance = new IgnoredAppManager();
        }
        return instance;
    }

    public void loadIgnoredApps() {
        ThreadPools.cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // The database read runs outside the lock; only the merge into the map below holds
                // it.
                List<IgnoredApp> ignoredAppList = dao.getAll();
                if (ListUtils.isListNotEmpty(ignoredAppList)) {
                    synchronized (ignoredVersions) {
                        for (IgnoredApp app : ignoredAppList) {
                            List<String> versions = ignoredVersions.get(app.pkgName);
                            if (versions == null) {
                                versions = new ArrayList<>();
                                ignoredVersions.put(app.pkgName, versions);
                            }
                            versions.add(app.version);
                        }
                    }
                }
            }
        });
    }

    public HashMap<String, List<String>> getIgnoredVersions() {
        synchronized (ignoredVersions) {
            // Returns a copy of the map so callers can iterate without the lock, but the version
            // lists inside are the same objects the manager keeps changing.
            return new HashMap<>(ignoredVersions);
        }
    }

    /**
     * 清空所有忽略
     */
    public void clearIgnoredApps() {
        final Set<String> packages;
        synchronized (ignoredVersions) {
            // Takes the keys before clearing, because the background deletes run after the map is
            // already empty.
            packages = new HashSet<>(ignoredVersions.keySet());
            ignoredVersions.clear();
        }
        UpdateManager.getInstance().notifyUpdateChanged(true);

        if (packages != null) {
            ThreadPools.cachedThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    for (String pkgName : packages) {
                        dao.deleteByPkgName(pkgName);
                    }
                }
            });
        }
    }

    /**
     * 已忽略的应用是否要进行更新。
     * @param appBean 已忽略的应用信息
     * @return true - 忽略
     */
    public boolean isIgnored(AppUpdateBean appBean) {
        synchronized (ignoredVersions) {
            // Hot and incremental updates are ignored only for an exact version match; other
            // updates are ignored for any version once the package has an entry. Example: with
            // "2.0" ignored for a package, a hot update to "2.1" is not ignored, but a full update
            // to "2.1" is.
            if (appBean.isHotApp() || appBean.isIncrementUpdate()) {
                List<String> ignored = ignoredVersions.get(appBean.getPackageName());
                return ignored != null && ignored.contains(appBean.getVersionName());
            } else {
                return ignoredVersions.containsKey(appBean.getPackageName());
            }
        }
    }

    /**
     * 取消忽略更新
     * @param pkgName 包名
     */
    public void unignorePackage(final String pkgName) {
        synchronized (ignoredVersions) {
            List<String> versions = ignoredVersions.get(pkgName);
            if (versions != null) {
                // Removes every ignored version of the package, not just one.
                ignoredVersions.remove(pkgName);
            }
        }

        UpdateManager.getInstance().notifyUpdateChanged(true);

        ThreadPools.cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Deletes all stored rows for the package, matching the removal of its whole entry
                // from the map.
                dao.deleteByPkgName(pkgName);
            }
        });
    }

    /**
     * 忽略应用的指定版本。
     * @param pkgName 包名
     * @param version 需要忽略的版本号
     */
    public void ignoreVersion(final String pkgName, final String version) {
        synchronized (ignoredVersions) {
            List<String> ignoredList = ignoredVersions.get(pkgName);
            if (ignoredList == null) {
                ignoredList = new ArrayList<>();
                ignoredVersions.put(pkgName, ignoredList);
            }
            // The version is appended without a duplicate check, so ignoring the same version
            // twice lists it twice.
            ignoredList.add(version);
        }

        UpdateManager.getInstance().notifyUpdateChanged(true);

        ThreadPools.cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // The id keeps its default value; the DAO inserts with REPLACE on conflict.
                IgnoredApp app = new IgnoredApp();
                app.pkgName = pkgName;
                app.version = version;
                dao.insert(app);
            }
        });
    }
}
