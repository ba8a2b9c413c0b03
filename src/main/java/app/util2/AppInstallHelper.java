/*
 * Sends downloaded package files to an installer screen and reports install-related statistics.
 * installTask is the main path. It skips missing files and lets download-dir files pass through
 * chmodFile. It then starts a background size and MD5 check that only reports its result, and
 * hands the file to installFile. installFile sends .xapk files to the split-package install
 * activity and all other files to the install monitor activity, after which the install is
 * tracked. The other helpers query the package manager for installed state or version, drop
 * installed or own-app entries from lists, read the label, version and icon of an archive, and
 * report the installed package list.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.prinerel.model.xapk.Xapk;
import com.prinerel.xapk.XapkInstallActivity;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.ApkInfo;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.SearchHint;
import com.mobile.indiapp.bean.SearchHintApp;
import com.mobile.indiapp.cleaner.InstallCleanerDialog;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.installmonitor.InstallMonitorActivity;
import com.mobile.indiapp.service.GPDialogCheckIntentService;

import app.download.DownloadPaths;
import app.download.manager.DownloadManager2;
import app.stat.report.InstallStatReporter;
import app.stat2.StatisticsManager;
import app.storage.prefs.SystemInfo;
import app.track.ExposeTracker;
import app.update.PackageManagerHelper;
import app.update.UpdateManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParserException;

public class AppInstallHelper {


    /**
     * Same as installTask with a null alert type.
     */
    public static void installDownloadedTask(final Context context, final DownloadTaskInfo info) {
        installTask(context, info, null);
    }


    /**
     * Defers the install by 500 ms through BaseApplication's main handler. The context and task
     * are captured as they are now.
     */
    public static void installDelayed(final Context context, final DownloadTaskInfo info) {
        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                AppInstallHelper.installDownloadedTask(context, info);
            }
        }, 500);
    }


    /**
     * packageName must not be null, since equals is called on it.
     */
    public static boolean isOwnPackage(Context context, String packageName) {
        return packageName.equals(context.getPackageName());
    }


    /**
     * Returns false for a null context, an empty name, or any lookup exception such as an unknown
     * package.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                return null != context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }


    /**
     * createPackageContext throws NameNotFoundException for an unknown package, and that maps to
     * false. A null context is not guarded.
     */
    public static boolean canCreatePackageContext(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            Context cl = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            if (cl != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }


    /**
     * Does nothing when the local file is gone. The integrity check runs in parallel with the
     * install launch and only reports its result; it never blocks or cancels the install.
     */
    public static void installTask(Context context, final DownloadTaskInfo info, String alertType) {
        final File file = new File(info.getLocalPath());
        if (file.exists()) {
            if (DownloadPaths.isInDownloadDir(file.getPath())) {
                // Only files under the download directory pass through chmodFile before the
                // installer screen gets the URI.
                SystemInfo.chmodFile(file.getPath());
            }

            ThreadPools.cachedThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    String md5 = Hashes.md5OfFile(info.getLocalPath());
                    boolean equal = true;
                    // An empty computed or expected MD5 leaves equal true, so only the size
                    // decides. For example, a task with no stored hash but a matching length still
                    // reports success.
                    if ((!TextUtils.isEmpty(md5)) && (!TextUtils.isEmpty(info.getFileMd5()))) {
                        equal = info.getFileMd5().equals(md5);
                    }
                    if (file.length() == info.getFileSize() && equal) {
                        InstallStatReporter.reportTaskEvent("app_pre_install_suc", info);
                    } else {
                        InstallStatReporter.reportTaskEvent("app_pre_install_fail", info);
                    }
                }
            });
            // trackInstall runs right after the installer screen is started, not after the package
            // is actually installed.
            installFile(context, file, info, alertType);
            trackInstall(info.getPackageName(), info.getTrackAppId());
        }
    }


    /**
     * Returns true once a screen is launched. For a null or missing file, the download task is
     * deleted and false is returned.
     */
    public static boolean installFile(Context context, File file, DownloadTaskInfo info, String alertType) {
        if (file != null && file.exists()) {
            // The extension test is case-sensitive, so a file ending in ".XAPK" goes to the
            // install monitor.
            if (file.getName().endsWith(".xapk")) {
                startXapkInstallTask(context, file, info, alertType);
            } else {
                openInstallMonitorWithTask(context, Uri.fromFile(file), alertType, info);
            }
            return true;
        }
        DownloadManager2.getInstance().deleteTask(info, true, false);
        return false;
    }


    /**
     * Mutates and returns the same list. An entry is kept when it has a pending update, has an
     * empty package name, or is neither installed nor this app; every other entry is removed. For
     * example, an installed app with an update entry stays, and an installed app without one is
     * dropped.
     */
    public static List<AppDetails> filterOutInstalledApps(List<AppDetails> apps) {
        if (apps == null || apps.isEmpty()) {
            return apps;
        }
        Iterator<AppDetails> iterator = apps.iterator();
        PackageManagerHelper packageManagerHelper = PackageManagerHelper.getInstance();
        Context context = NineAppsApplication.getContext();
        ConcurrentHashMap<String, AppUpdateBean> updateMap = UpdateManager.getInstance().getUpdateApps();
        while (iterator.hasNext()) {
            String packageName = iterator.next().getPackageName();

            // The update lookup comes before the installed check, so installed apps that have an
            // available update survive the filter.
            if (packageName != null && updateMap.get(packageName) != null) {
                continue;
            }

            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            if (!packageManagerHelper.isInstalled(packageName) && !isOwnPackage(context, packageName)) {
                continue;
            }
            iterator.remove();
        }
        return apps;
    }

    /**
     * Both outcomes of the SDK check open the install monitor. When the device SDK is below the
     * archive's minSdkVersion, a toast is also posted to the main thread. For example, minSdk 24
     * on API 21 shows the toast, opens the monitor and returns true. If reading minSdk fails with
     * an IO or XML error, the monitor still opens but the method returns false.
     */
    public static boolean installApkFile(final Context context, File droidFile) {
        if (droidFile != null && droidFile.exists()) {
            try {
                int minSdkVersion = SystemInfo.getMinSdkVersion(droidFile);
                if (android.os.Build.VERSION.SDK_INT >= minSdkVersion) {
                    openInstallMonitor(context, Uri.fromFile(droidFile));
                    return true;
                } else {
                    BaseApplication.postToMainHandler(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(NineAppsApplication.getContext(), R.string.apk_install_error, Toast.LENGTH_SHORT).show();

                        }
                    });
                    openInstallMonitor(context, Uri.fromFile(droidFile));
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            openInstallMonitor(context, Uri.fromFile(droidFile));
        }
        return false;
    }

    /**
     * Returns null for an unknown package or any other exception thrown by the lookup.
     */
    public static PackageInfo getInstalledPackageInfo(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo;
            }
        } catch (Exception e) {
        }

        return null;
    }


    public static void startXapkInstallTask(Context context, File mainApkFile, DownloadTaskInfo info, String alertType) {
        XapkInstallActivity.launch(context, mainApkFile, info);
    }

    public static void startXapkInstall(Context context, File mainApkFile, Xapk xapk) {
        XapkInstallActivity.launchWithXapk(context, mainApkFile, xapk);
    }

    /**
     * packageName must not be null, because ConcurrentHashMap.get rejects null keys.
     */
    public static boolean hasUpdateTask(String packageName) {
        ConcurrentHashMap<String, AppUpdateBean> updateMap = UpdateManager.getInstance().getUpdateApps();
        AppUpdateBean bean = updateMap.get(packageName);
        return (bean != null);
    }


    public static void openInstallMonitor(Context context, Uri packageUri) {
        openInstallMonitorWithTask(context, packageUri, null, null);
    }


    /**
     * Like openInstallMonitorWithTask but carries a package name instead of a task. The alert type
     * extra is always put, even when it is null.
     */
    public static void openInstallMonitorWithPackage(Context context, Uri packageUri, String packageName, String alertType) {
        Intent intent = new Intent(context, InstallMonitorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(packageUri);
        intent.putExtra("key_alert_type", alertType);
        if (packageName != null) {
            intent.putExtra("key_package_name", packageName);
        }
        context.startActivity(intent);
    }


    public static void openInstallMonitorWithTask(Context context, Uri packageUri, String alertType, DownloadTaskInfo downloadInfo) {
        Intent intent = new Intent(context, InstallMonitorActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application or service
        // context rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(packageUri);
        intent.putExtra("key_alert_type", alertType);
        if (downloadInfo != null) {
            intent.putExtra("download_info_key", downloadInfo);
        }
        context.startActivity(intent);

        // One-time check whether the system installer can be launched directly
        if (!PrefsStore.getBooleanFromAppPrefs(context, "key_app_bundle_support_checked", false)) {
            if (openSystemInstaller(context)) {
                StatisticsManager.getInstance().reportEvent("10010", "216_0_0_0_0");
            } else {
                StatisticsManager.getInstance().reportEvent("10010", "216_0_0_0_1");
            }
            PrefsStore.putBooleanInAppPrefs(context, "key_app_bundle_support_checked", true);
        }
    }


    /**
     * A .xapk file goes to the xapk install activity. Any other existing file opens the install
     * monitor with the xapk's package name, so xapk must be non-null on that path.
     */
    public static boolean installXapkFile(Context context, File droidFile, Xapk xapk, String alertType) {
        if (droidFile != null && droidFile.exists()) {
            if (droidFile.getName().endsWith(".xapk")) {
                startXapkInstall(context, droidFile, xapk);
            } else {
                openInstallMonitorWithPackage(context, Uri.fromFile(droidFile), xapk.getPkgName(), alertType);
            }
        }
        return false;
    }


    public static boolean installFileForTask(Context context, File droidFile, DownloadTaskInfo info) {
        return installFile(context, droidFile, info, null);
    }


    /**
     * Removes at most the first entry whose package is this app and then stops. For example, [a,
     * self, b] becomes [a, b]. A null list returns null.
     */
    public static List<AppDetails> removeInstalledApp(List<AppDetails> data) {
        if (data == null) {
            return null;
        }
        Context context = NineAppsApplication.getContext();
        for (int i = 0; i < data.size(); i++) {
            AppDetails details = data.get(i);
            if ((details.getPackageName() != null) && (isOwnPackage(context, details.getPackageName()))) {
                data.remove(i);
                break;
            }
        }
        return data;
    }

    /**
     * The hint list is edited in place and set back; only the first entry for this app is removed.
     * A hint with a null package name would throw in isOwnPackage.
     */
    public static SearchHint removeInstalledHint(SearchHint searchHint) {
        if (searchHint == null) {
            return null;
        }
        Context context = NineAppsApplication.getContext();
        List<SearchHintApp> hintApps = searchHint.getSearchHintAppList();
        if (ListUtils.isListEmpty(hintApps)) {
            return searchHint;
        }
        for (int i = 0; i < hintApps.size(); i++) {
            SearchHintApp hintApp = hintApps.get(i);
            if (isOwnPackage(context, hintApp.getPackageName())) {
                hintApps.remove(i);
                break;
            }
        }
        searchHint.setSearchHintAppList(hintApps);
        return searchHint;
    }

    /**
     * Builds a comma-separated list of installed package names and sends it as the "localapp"
     * parameter. The trailing comma is trimmed, so packages a and b give "a,b", and an empty map
     * gives an empty string.
     */
    public static void reportLocalApps() {
        StringBuffer localapp = new StringBuffer();
        androidx.collection.ArrayMap<String, PackageInfo> installedPackages = PackageManagerHelper.getInstance().getInstalledPackages();

        for (String packageName : installedPackages.keySet()) {
            PackageInfo info = installedPackages.get(packageName);
            localapp.append(info.packageName);
            localapp.append(",");
        }


        String localappStr = localapp.toString();
        if (localappStr.endsWith(",")) {
            localappStr = localappStr.substring(0, localappStr.length() - 1);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("localapp", localappStr);
        StatisticsManager.getInstance().reportEventWithParams("10004", null, null, params);
    }


    /**
     * Parses an uninstalled archive and returns null if the package manager cannot read it. If
     * loading the icon runs out of memory, the system default app icon is used instead.
     */
    public static ApkInfo parseApkInfo(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApkInfo apkInfo = new ApkInfo();
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            apkInfo.packageName = appInfo.packageName;
            // The archive path is set as both source dirs before getApplicationLabel and loadIcon,
            // which read resources from those paths.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            apkInfo.appName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
            apkInfo.versionName = packageInfo.versionName;
            apkInfo.size = new File(apkPath).length();
            try {
                apkInfo.appIcon = appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                LogUtils.logVerbose("ApkIconLoader", e.toString());
                apkInfo.appIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            }
            return apkInfo;
        }
        return null;
    }


    /**
     * True only when the package is installed and its versionName exactly equals the given string.
     * Null or empty input and lookup failures give false.
     */
    public static boolean isPackageVersionInstalled(Context context, String packageName, String versionName) {
        if (context != null && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(versionName)) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                return (info != null && versionName.equals(info.versionName));
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }


    /**
     * The event is always reported. The GP dialog check service starts only when the stored switch
     * is exactly 1. Exposure tracking runs only for a positive trackAppId.
     */
    public static void trackInstall(String packageName, long trackAppId) {
        StatisticsManager.getInstance().reportEventForPackage("10010", "121_1_0_0_0", packageName);
        // A failure to start the service is caught, so exposure tracking below still runs.
        try {
            int gpDialogCheckSwitch = PrefsStore.getIntOrMinusOne(NineAppsApplication.getContext(), "gp_dialog_check_switch");
            if (gpDialogCheckSwitch == 1) {
                Intent intent = new Intent(NineAppsApplication.getContext(), GPDialogCheckIntentService.class);
                intent.putExtra("packageName", packageName);
                NineAppsApplication.getContext().startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (trackAppId > 0) {
            ExposeTracker.getInstance().loadAndTrack(trackAppId, 3);
        }
    }


    public static void trackInstallPackage(String packageName) {
        // Passing -1 skips exposure tracking.
        trackInstall(packageName, -1);
    }


    /**
     * Uses a different event code from trackInstall and passes 4 instead of 3 to loadAndTrack.
     */
    public static void trackDownloadInstall(DownloadTaskInfo info) {
        StatisticsManager.getInstance().reportEventForPackage("10010", "121_0_0_0_0", info.getPackageName());
        long trackAppId = info.getTrackAppId();
        if (trackAppId > 0) {
            ExposeTracker.getInstance().loadAndTrack(trackAppId, 4);
        }
    }


    public static void reportClassInstall(String packageName, String className) {
        HashMap<String, String> params = new HashMap<>();
        params.put("clazzName", className);
        StatisticsManager.getInstance().reportEventWithParams("10010", "121_2_0_0_0", packageName, params);
    }


    public static void showInstallCleaner(Context context, Uri packageUri, DownloadTaskInfo info) {
        // A null URI shows no dialog.
        if (packageUri != null) {
            InstallCleanerDialog.show(context, packageUri, info);
        }
    }


    /**
     * Picks the action by API level: one action for API 21 through 28, another for API 29 and up,
     * and false below 21. Returns true only if startActivity does not throw. Any Throwable, for
     * example from a missing matching activity, gives false.
     */
    public static boolean openSystemInstaller(Context context) {
        try {
            String action = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                action = "android.content.pm.action.CONFIRM_PERMISSIONS";
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                action = "android.content.pm.action.CONFIRM_INSTALL";
            }
            if (action == null) {
                return false;
            }
            Intent intent = new Intent(action);
            intent.setPackage("com.google.android.packageinstaller");
            intent.putExtra("android.content.pm.extra.SESSION_ID", -1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

}
