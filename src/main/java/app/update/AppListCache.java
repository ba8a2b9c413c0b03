package app.update;

import android.text.TextUtils;

import app.message.helper.PackageUtils;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps of the home page's specials, by package name, as the home data last listed them. The
 * hourly alarm refreshes it: apps installed since then leave the cache.
 */
public class AppListCache {

    public static AppListCache instance;

    public final ConcurrentHashMap<String, AppDetails> apps = new ConcurrentHashMap<>();

    public static synchronized AppListCache getInstance() {
        if (instance == null) {
            instance = new AppListCache();
        }
        return instance;
    }

    public void addApps(List<AppDetails> list) {
        if (list == null) {
            return;
        }
        for (AppDetails app : list) {
            if (app != null && !TextUtils.isEmpty(app.getPackageName())) {
                apps.put(app.getPackageName(), app);
            }
        }
    }

    public void refresh() {
        Iterator<String> it = apps.keySet().iterator();
        while (it.hasNext()) {
            if (PackageUtils.isPackageInstalled(NineAppsApplication.getContext(), it.next())) {
                it.remove();
            }
        }
    }
}
