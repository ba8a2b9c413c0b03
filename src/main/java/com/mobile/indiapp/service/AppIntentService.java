/*
 * Scans the apps installed by the user, excluding this app, and caches the result in
 * PackageManagerHelper. It also reports the list to statistics at most once per 24 hours. The scan
 * normally uses getInstalledPackages; when that returns ten or fewer packages, it walks the app
 * uid range and queries each package. uploadLocalApps joins package names, and a detail record per
 * app, into two comma-separated strings.
 */
package com.mobile.indiapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.collection.ArrayMap;

import app.storage.prefs.SystemInfo;
import app.stat2.StatisticsManager;
import app.update.PackageManagerHelper;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.util2.StorageUtils;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AppIntentService extends IntentService {

    public AppIntentService() {
        super(AppIntentService.class.getSimpleName());
    }

    public static void start(Context context) {
        Intent serviceIntent = new Intent(context, AppIntentService.class);
        context.startService(serviceIntent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // 扫描应用安装(更新)情况并反馈到后台
        scanInstalledApps(this);
    }

    public static void scanInstalledApps(Context context) {
        System.currentTimeMillis();
        // 添加本地应用
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        final ArrayMap<String, PackageInfo> localAppInfoMap = new ArrayMap<String, PackageInfo>();
        // With ten or fewer packages returned, uids 10000 to 19999 are walked instead; Android
        // assigns regular app uids from that range.
        if (packageInfoList.size() > 10) {
            for (PackageInfo packageInfo : packageInfoList) {
                if (!StorageUtils.isUserApp(packageInfo.applicationInfo)) {
                    continue;
                }
                if (packageInfo.packageName.equals(SystemInfo.getPackageName(context))) {
                    continue;
                }

                // Keyed by package name, so a package seen twice keeps a single entry.
                localAppInfoMap.put(packageInfo.packageName, packageInfo);
            }
        } else {
            for (int uid = 10000; uid <= 19999; uid++) {
                String[] packages = pm.getPackagesForUid(uid);
                if (packages != null && packages.length > 0) {
                    for (int i = 0; i < packages.length; i++) {
                        try {
                            // A package removed between the two calls throws
                            // NameNotFoundException; it is printed and skipped.
                            PackageInfo pi = pm.getPackageInfo(packages[i], 0);
                            if (!StorageUtils.isUserApp(pi.applicationInfo)) {
                                continue;
                            }
                            if (pi.packageName.equals(SystemInfo.getPackageName(context))) {
                                continue;
                            }

                            localAppInfoMap.put(pi.packageName, pi);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        LogUtils.logVerbose("finishing scanning installed app!!!");

        PackageManagerHelper.getInstance().cacheInstalledApps(localAppInfoMap);

        long nowTime = System.currentTimeMillis();
        // 上传本地应用
        long lastUploadLastAppTime = PrefsStore.getLongFromPrefs(NineAppsApplication.getInstance(), PrefsStore.counterPrefsName, "key_upload_local_app", -1L);
        if (nowTime - lastUploadLastAppTime > 86400000L) {
            // 收集本地应用信息并更新
            uploadLocalApps(localAppInfoMap);
            PrefsStore.putLongInPrefs(NineAppsApplication.getInstance(), PrefsStore.counterPrefsName, "key_upload_local_app", nowTime);
        }
    }


    /**
     * Example entry in localapp_ex: "a.b^1000^2000^1.2^12", meaning package, first install and
     * last update in seconds, version name, and version code. Commas go only between entries. An
     * empty map tracks nothing.
     */
    public static void uploadLocalApps(ArrayMap<String, PackageInfo> pkgInfoMap) {
        StringBuilder localappBuilder = new StringBuilder();
        StringBuilder localAppExBuilder = new StringBuilder();
        int size = pkgInfoMap.size();
        for(int index = 0; index < size; ++index) {
            PackageInfo packageInfo = pkgInfoMap.valueAt(index);
            localAppExBuilder.append(packageInfo.packageName);
            localAppExBuilder.append("^");
            localAppExBuilder.append(packageInfo.firstInstallTime / 1000L);
            localAppExBuilder.append("^");
            localAppExBuilder.append(packageInfo.lastUpdateTime / 1000L);
            localAppExBuilder.append("^");
            localAppExBuilder.append(packageInfo.versionName);
            localAppExBuilder.append("^");
            // On API 28 and later the long version code is used, since the int versionCode field
            // is deprecated there.
            localAppExBuilder.append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
            localappBuilder.append(packageInfo.packageName);
            if(index != size - 1) {
                localAppExBuilder.append(",");
                localappBuilder.append(",");
            }
        }

        if(localAppExBuilder.length() > 0) {
            Map<String, String> props = new HashMap<String, String>();
            props.put("localapp", localappBuilder.toString());
            props.put("localapp_ex", localAppExBuilder.toString());
            StatisticsManager.getInstance().trackEvent("10004", null, null, props);
        }
    }
}
