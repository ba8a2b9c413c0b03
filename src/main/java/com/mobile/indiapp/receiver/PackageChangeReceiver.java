/*
 * Reacts to package install, update, removal and restart broadcasts. It keeps two JSON lists in
 * app preferences. Installed apps are added when a package arrives and a matching download task
 * exists; activated apps are added when a restart counts as an activation. Removing a package
 * deletes it from both lists. Restarts also report first-activation or next-day events. Install
 * broadcasts verify completed downloads and, on a background thread, compare the installed APK
 * against the downloaded size and MD5.
 */
package com.mobile.indiapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;

import statlib.client.core.event.builder.EventBuilder;
import statlib.client.core.event.factory.EventFactory;
import app.stat2.StatisticsManager;
import app.util2.Hashes;
import app.storage.prefs.PackageUtils;
import app.util2.AppInstallHelper;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.util2.ThreadPools;
import app.stat.report.InstallStatReporter;
import app.update.NotificationHelper;
import app.update.PackageManagerHelper;
import app.install.InstallListCache;
import app.download.DownloadTaskHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.InstalledApp;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PackageChangeReceiver extends BroadcastReceiver {

    /**
     * One Gson per receiver, shared by every read and write helper for the two preference lists.
     */
    public Gson gson = new Gson();

    /**
     * Records an install only when a download task was found; installs without one leave the list
     * untouched.
     */
    public final void addInstalledApp(Context context, String packageName, DownloadTaskInfo dti) {
        List<InstalledApp> mInstalledApp;

        if (dti != null) {
            mInstalledApp = new ArrayList<>();

            InstalledApp app = new InstalledApp();
            app.setPackageName(packageName);
            app.setIconUrl(dti.getIconUrl());
            // The install time stored here later becomes the installedTime field of activation
            // events.
            app.setInstalledTime(System.currentTimeMillis());
            app.setTitle(dti.getShowName());
            app.setBusiness(dti.isBussiness());
            String value = PrefsStore.getStringOrNull(context, "key_installed_app_list");
            // When no list is stored yet, this writes a new JSON array holding just this entry.
            if (TextUtils.isEmpty(value)) {
                mInstalledApp.add(app);
                value = gson.toJson(mInstalledApp);
                PrefsStore.putStringInAppPrefs(context, "key_installed_app_list", value);
            } else {
                StringBuilder builder = new StringBuilder(value.trim());
                // Inserts the new object right after the opening bracket instead of parsing and
                // re-serializing the list, so the newest entry comes first. For example, "[{A}]"
                // becomes "[{B},{A}]". This relies on the trimmed stored value starting with "[".
                builder.insert(1, gson.toJson(app).trim() + ",");
                PrefsStore.putStringInAppPrefs(context, "key_installed_app_list", builder.toString());
            }
        }
    }

    /**
     * Reports activation events for a package that is in the installed list, then appends an
     * activated entry. Packages not recorded by addInstalledApp are ignored.
     */
    public final void reportActivation(Context context, String packageName) {
        Calendar calendar = Calendar.getInstance();

        List<InstalledApp> mActivatedApps = getActivatedApps(context);
        long time = 0L;
        boolean isExists = false;
        // Takes the install time of the first matching entry. New entries are prepended, so this
        // is the latest install.
        for (InstalledApp installedApp : getInstalledApps(context)) {
            if (installedApp == null) {
                continue;
            }
            if (TextUtils.equals(installedApp.getPackageName(), packageName)) {
                isExists = true;
                time = installedApp.getInstalledTime();
                break;
            }
        }

        //确保包名存在"已安装列表中"
        if (!isExists) {
            return;
        }

        // isDone stays true only when no activated entry exists for the package; that case sends
        // the first-activation event below.
        boolean isDone = true;
        boolean isLiveNextDay = false;
        for (int i = 0; i < mActivatedApps.size(); i++) {
            InstalledApp app = mActivatedApps.get(i);
            if (app == null) {
                continue;
            }

            if (TextUtils.equals(app.getPackageName(), packageName)) {
                isDone = false;
                // 没有激活时间的记录继续查找
                if (app.getActivatedTime() == 0L) {
                    continue;
                }

                // 活到了第二天
                calendar.setTimeInMillis(app.getActivatedTime());
                // Adding one day rolls over months and years. The YEAR and DAY_OF_YEAR check below
                // therefore matches today exactly when the activation was yesterday. For example,
                // activated on day 365 of a non-leap year and checked on day 1 of the next year
                // gives a match.
                calendar.add(Calendar.DATE, 1);
                Calendar now = Calendar.getInstance();
                // The comparison uses full calendar dates.
                if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                        && calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && !app.isLiveNextDay()) {
                    // Set only when the next-day event is sent here. It is stored with the new
                    // entry, which becomes the first match next time, so the same next-day event
                    // is not sent again.
                    isLiveNextDay = true;
                    Map<String, String> params = new HashMap<>();
                    params.put("packageName", packageName);
                    params.put("installedTime", DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString());
                    params.put("activatedTime", DateFormat.format("yyyy-MM-dd kk:mm:ss", app.getActivatedTime()).toString());
                    params.put("stillLivedTime", DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
                    StatisticsManager.getInstance().onEventWithParams("10010",
                            "157_2_0_0_0", null, params);
                }
                // Only the first matching entry with a nonzero activation time is examined; older
                // matches are never consulted.
                break;
            }
        }

        // 激活
        if (isDone) {
            Map<String, String> params = new HashMap<>();
            params.put("packageName", packageName);
            params.put("installedTime", DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString());
            params.put("activatedTime", DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
            StatisticsManager.getInstance().onEventWithParams("10010",
                    "157_1_0_0_0", null, params);
        }
        // Runs for both new and repeat activations; addActivatedApp decides whether the entry is
        // stored.
        addActivatedApp(context, packageName, time, isLiveNextDay);

    }

    /**
     * 是否是第二天
     */
    public final boolean isNextDay(int preDate, int currentDate) {
        // Compares days of the month: (5, 6) and (31, 1) return true, while (5, 7) returns false.
        if (preDate == 31 && currentDate == 1) {
            return true;
        } else if (currentDate == preDate + 1) {
            return true;
        }
        return false;
    }

    /**
     * Rewrites the installed list without any entry for the package. An empty name, an empty
     * stored value, unparseable JSON or an empty list leaves preferences unchanged.
     */
    public final void removeInstalledApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        List<InstalledApp> apps = null;
        String strValue = PrefsStore.getStringOrNull(context, "key_installed_app_list");
        if (!TextUtils.isEmpty(strValue)) {
            strValue = strValue.trim();
            try {
                apps = gson.fromJson(strValue, new TypeToken<List<InstalledApp>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (ListUtils.isListEmpty(apps)) {
                return;
            }

            Iterator<InstalledApp> iterator = apps.iterator();
            while (iterator.hasNext()) {
                InstalledApp app = iterator.next();
                if (app != null && TextUtils.equals(app
                        .getPackageName(), packageName)) {
                    // Removes every match, not just the first, since the prepend path can store
                    // the same package more than once.
                    iterator.remove();
                }
            }
            // The list is serialized in full, which replaces the hand-built text the prepend path
            // left behind.
            PrefsStore.putStringInAppPrefs(context, "key_installed_app_list", gson.toJson(apps).trim());
        }
    }

    /**
     * Applies the same filter-and-rewrite as removeInstalledApp to the activated list. An empty
     * name is not rejected here, and only JSON syntax errors are caught.
     */
    public final void removeActivatedApp(Context context, String packageName) {
        String strValue = PrefsStore.getStringOrNull(context, "key_activated_app_list");
        List<InstalledApp> activatedList = null;
        if (!TextUtils.isEmpty(strValue)) {
            strValue = strValue.trim();
            try {
                activatedList = gson.fromJson(strValue, new TypeToken<List<InstalledApp>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            if (ListUtils.isListEmpty(activatedList)) {
                return;
            }

            Iterator<InstalledApp> iterator = activatedList.iterator();
            while (iterator.hasNext()) {
                InstalledApp app = iterator.next();
                if (app != null && TextUtils.equals(app
                        .getPackageName(), packageName)) {
                    iterator.remove();
                }
            }

            PrefsStore.putStringInAppPrefs(context, "key_activated_app_list", gson.toJson(activatedList).trim());
        }


    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        // For a package data URI, the scheme-specific part is the bare package name; for example,
        // package:a.b.c gives a.b.c.
        String packageName = uri != null ? uri.getSchemeSpecificPart() : null;
        String action = intent.getAction();

        // Looked up before the action check but used only by the add branch. It is null when no
        // download task exists.
        DownloadTaskInfo downloadTaskInfo = DownloadTaskHelper.findTaskByPackage(packageName);

        if (action != null && (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) && !TextUtils.isEmpty(packageName)) {
            LogUtils.logInfo("PackageChangeBroadcast", "ACTION_PACKAGE_ADDED OR ACTION_PACKAGE_REPLACED" + packageName);
            // 检查安装结果
            checkDownloadedApk(context, packageName);
            // Updates arrive here as well as fresh installs, so a replaced package gains another
            // entry at the head of the list.
            addInstalledApp(context, packageName, downloadTaskInfo);

            // 取消NOTIFICATION
            NotificationHelper.getInstance().cancelNotification(packageName.hashCode());

            PackageManagerHelper.getInstance().onPackageAdded(context, packageName);
        } else if (action != null && ( action.equals(Intent.ACTION_PACKAGE_REMOVED)) && !TextUtils.isEmpty(packageName)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // Reached only when EXTRA_REPLACING is false, so the removal half of an update keeps
            // the package in both lists.
            LogUtils.logInfo("PackageChangeBroadcast", "ACTION_PACKAGE_REMOVED" + packageName);
            removeInstalledApp(context, packageName);

            // 移除已激活的列表
            removeActivatedApp(context, packageName);
            PackageManagerHelper.getInstance().onPackageRemoved(packageName);

            EventBuilder builder = EventFactory.create("app_remove");
            builder.put("packageName", packageName);
            builder.commit();

        } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {
            LogUtils.logDebug("alexm", "收到应用被杀广播——包名未" + packageName);
            // This branch has no empty-name check. reportActivation returns early unless the
            // installed list holds an entry with the same name.
            reportActivation(context, packageName);

            // 应用激活
            EventBuilder builder = EventFactory.create("app_active");
            builder.put("packageName", packageName);
            builder.commit();
        }
    }

    /**
     * Builds an activated entry stamped with the current time. dataChanged mirrors liveNextDay, so
     * the duplicate check below can skip only entries that carry no next-day report.
     */
    public final void addActivatedApp(Context context, String packageName, long installedTime, boolean liveNextDay) {
        List<InstalledApp> activatedList;
        activatedList = new ArrayList<>();
        InstalledApp app = new InstalledApp();
        app.setPackageName(packageName);
        app.setLiveNextDay(liveNextDay);
        app.setActivatedTime(System.currentTimeMillis());
        app.setInstalledTime(installedTime);
        app.setActivated(true);
        app.setDataChanged(liveNextDay);
        String value = PrefsStore.getStringOrNull(context, "key_activated_app_list");
        if (TextUtils.isEmpty(value)) {
            activatedList.add(app);
            // On the first activation, this writes a one-element array.
            PrefsStore.putStringInAppPrefs(context, "key_activated_app_list", gson.toJson(activatedList).trim());
        } else {
            List<InstalledApp> lastActivateList = getActivatedApps((context));
            // 当日已经统计过了
            if (ListUtils.isListNotEmpty(lastActivateList) && lastActivateList.contains(app) && !app.isDataChanged()) {
                return;
            }
            StringBuilder builder = new StringBuilder(value);
            // Uses the same prepend as addInstalledApp, so the newest activation comes first and
            // is the first match in reportActivation.
            builder.insert(1, gson.toJson(app).trim() + ",");
            PrefsStore.putStringInAppPrefs(context, "key_activated_app_list", builder.toString().trim());
        }
    }

    /**
     * Parses the installed list, returning an empty list when nothing is stored or the JSON is
     * malformed.
     */
    public final List<InstalledApp> getInstalledApps(Context context) {
        ArrayList<InstalledApp> list = new ArrayList<>();
        String data = PrefsStore.getStringOrNull(context, "key_installed_app_list");
        if (!TextUtils.isEmpty(data)) {
            try {
                return gson.fromJson(data.trim(), new TypeToken<List<InstalledApp>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * The activated-list counterpart of getInstalledApps, with the same empty-list fallbacks.
     */
    public List<InstalledApp> getActivatedApps(Context context) {
        ArrayList<InstalledApp> list = new ArrayList<>();
        String data = PrefsStore.getStringOrNull(context, "key_activated_app_list");
        if (!TextUtils.isEmpty(data)) {
            try {
                return gson.fromJson(data.trim(), new TypeToken<List<InstalledApp>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 检测是否安装成功
     */
    public final void checkDownloadedApk(final Context context, final String packageName) {
        // Looks up the task by package again rather than reusing onReceive's lookup. With no task
        // there is nothing to check.
        final DownloadTaskInfo taskInfo = DownloadTaskHelper.findTaskByPackage(packageName);
        if (taskInfo == null) {
            return;
        }

        // Incomplete tasks are skipped entirely: no success report, no tracking and no file check.
        if (taskInfo.isCompleted()) {
            // Reports success only for packages that InstallListCache recorded. It then removes
            // the record, so a later broadcast does not report again.
            if (InstallListCache.isRecorded(context, packageName)) {
                // 记录安装成功
                InstallStatReporter.reportInstallSuccess(taskInfo, 1, taskInfo.getAlertType());
                // 移除安装列表
                InstallListCache.removeRecord(context, packageName);
            }

            // 跟踪下载安装
            AppInstallHelper.trackDownloadInstall(taskInfo);

            // 监测安装成功apk文件是否被修改过
            ThreadPools.cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The source path of the installed package. An empty path means the package
                    // could not be resolved, and nothing is reported.
                    String locatePath = PackageUtils.getSourceDir(NineAppsApplication.getContext(), packageName);
                    if (!TextUtils.isEmpty(locatePath)) {
                        File locateFile = new File(locatePath);
                        // 安装的包不在本地
                        if (!locateFile.exists()) {
                            return;
                        }
                        String md5 = Hashes.md5OfFile(locatePath);
                        //如果本地安装包md5为null或者下载任务的md5为null都不比较md5了
                        boolean isEqualMd5 = true;
                        // MD5 is compared only when both hashes are nonempty. Otherwise isEqualMd5
                        // stays true and file size alone decides.
                        if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(taskInfo.getFileMd5())) {
                            isEqualMd5 = taskInfo.getFileMd5().equals(md5);
                        }

                        // For example, matching sizes with a hash missing report "succ"; matching
                        // sizes with different hashes report "fail".
                        if (locateFile.length() == taskInfo.getFileSize() && isEqualMd5) {
                            //安装包和下载包一致
                            InstallStatReporter.reportNothing("succ");
                        } else {
                            //安装包被修改
                            InstallStatReporter.reportNothing("fail");
                        }
                    }
                }
            });

        }
    }


    /**
     * 注册包名监听
     */
    public static void register() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry package: data URIs, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        // Creates a new instance on each call, so calling register twice delivers each broadcast
        // twice.
        PackageChangeReceiver packageChangeReceiver = new PackageChangeReceiver();
        NineAppsApplication.getContext().registerReceiver(packageChangeReceiver, filter);
    }
}
