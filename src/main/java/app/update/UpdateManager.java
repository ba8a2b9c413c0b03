/*
 * Tracks which installed packages have updates or replacement apps by sending UpdateCheckRequests
 * with a map of installed PackageInfo and merging the responses. The constructor registers it with
 * PackageManagerHelper as a PackageCallback. onComplete marks the package scan finished and, in
 * the experience plan, starts a full check. onPackageFound checks a newly found package, and
 * onPackageMissing drops a removed one. Successful responses fill updateList and updateApps,
 * notify StateListener observers and publish the update count to SettingsCache under "app_undate",
 * while failed checks may be resent. It also decides whether to open the forced self-update screen
 * for an activity.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import app.callback.ObserverList;
import app.callback.PackageCallback;
import app.callback.StateListener;
import app.net.BaseRequest;
import app.net.request.UpdateCheckRequest;
import app.sdk.setup.RemoteConfig;
import app.stat2.StatisticsManager;
import app.task.NetworkState;
import app.album.local.PublishStatusStore;
import app.ugc.album.request.CheckPublishStatusRequest;
import app.util2.AppChannelUtils;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import androidx.collection.SimpleArrayMap;

import app.settings2.SettingsCache;

import com.ixnobex.feature.update.DefaultUpdateChecker;
import com.ixnobex.feature.update.model.DownloadTask;
import com.ixnobex.feature.update.UpdateSdk;
import app.update.api.UpdateHandler;
import app.update.api.UpdateInfo;

import com.prinerel.update.ForceUpdateActivity;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.activity.WelcomePageActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.UpdateData;
import com.mobile.indiapp.biz.locker.LockerActivity;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.installmonitor.InstallMonitorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 *  To control updates checking logic.
 */
public class UpdateManager extends ObserverList<StateListener> implements PackageCallback, BaseRequest.Callback {

    public UpdateInfo updateChecker = new DefaultUpdateChecker();
    // Store installed packages info
    public ConcurrentHashMap<String, PackageInfo> installedPackages = new ConcurrentHashMap<>();
    // Installed packages kept after a failed check
    public ConcurrentHashMap<String, PackageInfo> pendingPackages = new ConcurrentHashMap<>();
    // Store update apps info
    public ConcurrentHashMap<String, AppUpdateBean> updateApps = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, AppDetails> replaceApps = new ConcurrentHashMap<>();

    /**
     * Set by onComplete and never reset here; reloadCache does nothing until it is true.
     */
    public boolean loaded = false;
    public List<AppUpdateBean> updateList = new ArrayList<>();
    /**
     * True from sending an UpdateCheckRequest until its success or failure callback clears it.
     */
    public boolean requesting;

    public static UpdateManager sInstance;
    /**
     * Remaining resends of a failed check; reloadCache loads it from prefs, where a missing value
     * gives -1 and therefore no resends.
     */
    public int retryCount;

    public UpdateManager() {
        requesting = false;
        registerInstallObserver();
    }

    public static UpdateManager getInstance() {
        if (sInstance == null) {
            synchronized (UpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new UpdateManager();
                }
            }
        }
        return sInstance;
    }

    public void notifyUpdateChanged(boolean changed) {
        synchronized (observers) {
            for (StateListener listener : observers) {
                listener.onStateChanged(changed);
            }
        }
    }

    /**
     * Returns true while a check request is outstanding or before the first package scan has
     * completed.
     */
    public boolean isIdle() {
        return requesting || !loaded;
    }

    @Override
    public void onPackageFound(PackageInfo info) {
        // Switches installedPackages to the map object held in pendingPackages. That map is empty
        // at start; after a failed check it is the map that check was sent with, so its packages
        // are sent again along with the new one.
        installedPackages = pendingPackages;
        installedPackages.put(info.packageName, info);
        // The package leaves both update collections before the new check, so only the coming
        // response decides whether it shows an update again.
        updateApps.remove(info.packageName);
        ListUtils.removeUpdateByPackage(updateList, info.packageName);
        UpdateCheckRequest request = UpdateCheckRequest.create(installedPackages, this);
        request.send();
        requesting = true;

        // A publish status check for the same package also reports to this object; only its
        // failure is handled, by clearing the sync flag in PublishStatusStore.
        CheckPublishStatusRequest.create(info.packageName, this).send();

        LogUtils.logInfo(UpdateManager.class.getSimpleName() + "......." + "onAddPackageInfo" + "............");
    }

    @Override
    public void onPackageMissing(String packageName) {
        updateApps.remove(packageName);
        ListUtils.removeUpdateByPackage(updateList, packageName);
        // The count published here is taken from updateApps after the removal.
        installedPackages.remove(packageName);
        SettingsCache.getInstance().put("app_undate", updateApps.size());
    }

    @Override
    public void onComplete() {
        // Only in the experience plan does the finished scan start a full check over every scanned
        // package; otherwise this method only sets loaded.
        if (AppChannelUtils.isJoinExperiencePlan(NineAppsApplication.getAppContext())) {
            SimpleArrayMap pmMap = PackageManagerHelper.getInstance().getPackages();
            installedPackages.clear();

            for (int i = 0, size = pmMap.size(); i < size; i++) {
                PackageInfo packageInfo = (PackageInfo) pmMap.valueAt(i);
                // Null entries from the helper are skipped, since ConcurrentHashMap rejects null
                // values.
                if (packageInfo == null) {
                    continue;
                }
                installedPackages.put((String) pmMap.keyAt(i), packageInfo);
            }

            updateApps.clear();
            updateList.clear();
            UpdateCheckRequest request = UpdateCheckRequest.create(installedPackages, this);
            request.send();
            requesting = true;
        }

        loaded = true;
    }

    public List<AppUpdateBean> getUpdateList() {
        // Returns a copy, so callers can iterate or change it without touching the list the
        // callbacks modify.
        return new ArrayList<>(updateList);
    }

    public ConcurrentHashMap<String, AppUpdateBean> getUpdateApps() {
        return updateApps;
    }

    public void registerInstallObserver() {
        PackageManagerHelper helper = PackageManagerHelper.getInstance();
        helper.addCallback(this);
    }

    public final void requestUpdate() {
        requesting = true;
        UpdateCheckRequest request = UpdateCheckRequest.create(installedPackages,
                this, true);
        request.send();
    }

    public void saveCheckConfig() {
        // Missing remote values give 0, so the stored retry count becomes 0 and the frequency
        // falls back to one day.
        int maxRetry = RemoteConfig.getUpdateInt("max_retry_times", 0);
        int checkFrequency = RemoteConfig.getUpdateInt("check_frequency", 0);
        PrefsStore.putInt(NineAppsApplication.getAppContext(), "KEY_CHECK_UPDATE_MAX_REQUEST_RETRIAL", maxRetry);
        // 默认一天检查一次
        long frequency = 24 * 60 * 60 * 1000L;
        if (checkFrequency > 0) {
            // 60L makes the product a long before it can overflow an int; a setting of 6 hours
            // gives 6 * 3,600,000 = 21,600,000 ms, against the default of 86,400,000.
            frequency = checkFrequency * 60L * 60 * 1000;
        }
        PrefsStore.putLong(NineAppsApplication.getAppContext(), "KEY_CHECK_UPDATE_CHECK_FREQUENCY", frequency);
    }

    @Override
    public void onResponseFailure(Exception error, Object requestActionBuilder) {
        if (requestActionBuilder instanceof UpdateCheckRequest) {
            requesting = false;
            UpdateCheckRequest request = (UpdateCheckRequest) requestActionBuilder;
            // A failed request is resent only when getIncremental() is true and resends remain;
            // with retryCount 2, a check that keeps failing is resent twice before observers hear
            // false.
            if (request.getIncremental() && retryCount > 0) {
                requestUpdate();
                retryCount--;
            } else {
                // pendingPackages now refers to the same map object as installedPackages, which
                // onPackageFound picks up for its next check; observers are told nothing changed.
                pendingPackages = installedPackages;
                notifyUpdateChanged(false);
            }
        } else if (requestActionBuilder instanceof CheckPublishStatusRequest) {
            PublishStatusStore.getInstance().removeSyncFlag(NineAppsApplication.getAppContext());
        }
    }

    @Override
    public void onResponseSuccess(Object response, Object requestActionBuilder, boolean isCache) {
        if (requestActionBuilder instanceof UpdateCheckRequest) {
            requesting = false;
            UpdateData data = (UpdateData) response;
            // A null payload leaves the lists untouched and sends no notification; requesting is
            // cleared either way.
            if (data != null) {
                applyUpdateList(data.updateApps);
                applyReplaceApps(data.replaceApps);
            }

        }
    }

    public final void applyUpdateList(List<AppUpdateBean> beans) {
        boolean applied = false;
        if (beans != null && beans.size() > 0) {
            applied = true;
            int incremental = 0;

            for (AppUpdateBean bean : beans) {
                // Removing before adding keeps one entry per equal bean and moves it to the end of
                // the list.
                updateList.remove(bean);
                updateList.add(bean);
                updateApps.put(bean.getPackageName(), bean);
                if (bean.isIncrementUpdate()) {
                    incremental++;
                }
            }

            // The number of incremental updates in this batch and the total number of scanned
            // packages feed the daily statistic.
            reportIncrementCount(incremental, PackageManagerHelper.getInstance().getPackages().size());
        }

        // Observers get true only when the response listed at least one update; installedPackages
        // is then emptied, so a later requestUpdate sends only packages put into the map
        // afterwards unless reloadCache refills it.
        notifyUpdateChanged(applied);
        installedPackages.clear();

        SettingsCache.getInstance().put("app_undate", updateApps.size());
    }

    /**
     * 应用需要替换的应用列表
     */
    public final void applyReplaceApps(List<AppDetails> replaceApps) {
        if (replaceApps != null && !replaceApps.isEmpty()) {
            for (AppDetails item : replaceApps) {
                // Keyed by the package each entry replaces, so a later entry for the same package
                // overwrites the earlier one.
                this.replaceApps.put(item.getReplacePackage(), item);
            }
            // After merging, a NetworkState event is posted and the package names of every stored
            // replacement, not only the new ones, are reported joined by commas.
            EventBus.getDefault().post(new NetworkState());
            List<AppDetails> apps = new ArrayList<>(this.replaceApps.values());
            StringBuilder replacePackage = new StringBuilder();
            for (int i = 0; i < apps.size(); i++) {
                replacePackage.append(apps.get(i).getPackageName()).append(",");
            }
            reportReplaceApps(replacePackage.toString());
        }
    }

    public ConcurrentHashMap<String, AppDetails> getReplaceApps() {
        return this.replaceApps;
    }

    public final void reportReplaceApps(String replaceApps) {
        // Strips the comma left by the joining loop, so "a,b," becomes "a,b"; the event is sent
        // with code 151_0_0_0_0.
        if (replaceApps.endsWith(",")) {
            replaceApps = replaceApps.substring(0, replaceApps.length() - 1);
        }
        Map<String, String> params = new HashMap<>();
        params.put("replaceApps", replaceApps);
        StatisticsManager.getInstance().reportEventWithParams("10010", "151_0_0_0_{page}".replace("{page}", "0"), null, params);
    }

    public final void reportIncrementCount(int upgradeCount, int totalCount) {
        long now = System.currentTimeMillis();
        long last = PrefsStore.getLongOrMinusOne(NineAppsApplication.getAppContext(), "key_increment_count_time");
        // Reports at most once per 24 hours; when no time is stored, the -1 default makes the
        // difference exceed the window. For 3 incremental updates among 40 packages the event
        // string is 52_0_0_3_40.
        if (now - last > 24 * 60 * 60 * 1000) {
            PrefsStore.putLong(NineAppsApplication.getAppContext(), "key_increment_count_time", now);
            String stat = "52_0_0_(A)_(B)".replace("(B)", String.valueOf(totalCount)).replace("(A)", String.valueOf(upgradeCount));
            StatisticsManager.getInstance().reportEvent("30001", stat, "");
        }
    }

    public void reloadCache() {
        // Once loaded, rebuilds the installed map from the helper, reloads the resend budget,
        // empties both update collections and sends a fresh check.
        if (!loaded) return;

        SimpleArrayMap pmMap = PackageManagerHelper.getInstance().getPackages();
        retryCount = PrefsStore.getIntOrMinusOne(NineAppsApplication.getAppContext(), "KEY_CHECK_UPDATE_MAX_REQUEST_RETRIAL");
        installedPackages.clear();
        for (int i = 0, size = pmMap.size(); i < size; i++) {
            PackageInfo packageInfo = (PackageInfo) pmMap.valueAt(i);
            if (packageInfo == null) {
                continue;
            }
            installedPackages.put((String) pmMap.keyAt(i), packageInfo);
        }

        updateApps.clear();
        updateList.clear();
        requestUpdate();
    }

    /**
     * 从升级列表中删除bean元素
     */
    public void removeUpdateBean(AppUpdateBean bean) {
        if (bean == null) return;

        // Only a bean present in the list is removed; the count published here is taken from
        // updateList.
        if (ListUtils.isListNotEmpty(updateList) && updateList.contains(bean)) {
            updateList.remove(bean);
            updateApps.remove(bean.getPackageName());
            SettingsCache.getInstance().put("app_undate", updateList.size());
            notifyUpdateChanged(true);
        }
    }

    public boolean canShowUpdate(Context context) {
        // Both the SDK-level enable flag and the checker's force-update flag must hold.
        return UpdateSdk.isUpdateEnabled(context) && updateChecker.isForceUpdate();
    }

    public void checkForceUpdate(Activity activity) {

        // The force-update, locker, welcome and install monitor screens, and any activity that is
        // not a BaseActivity, never start the check.
        if (activity instanceof ForceUpdateActivity) {
            return;
        }

        if (activity instanceof LockerActivity) {
            return;
        }

        if (activity instanceof WelcomePageActivity) {
            return;
        }

        if (activity instanceof InstallMonitorActivity) {
            return;
        }

        if (!(activity instanceof BaseActivity)) {
            return;
        }

        if (!getInstance().canShowUpdate(activity)) {
            return;
        }

        UpdateSdk.Builder builder = UpdateSdk.newBuilder();
        builder.setHandler(new UpdateHandler() {
            @Override
            public void handleUpdate(final Precondition precondition) {
            }

            @Override
            public void startDownload(Object object, DownloadTask task) {
                // Builds an AppDetails for this app itself from the task's version text and the
                // checker's download URL, then opens ForceUpdateActivity with it.
                AppDetails appDetails = new AppDetails();
                appDetails.setVersionName(task.getVersionName());
                appDetails.setChangelog(task.getChangelog());
                appDetails.setUpdateTitle(task.getUpdateTitle());

                DefaultUpdateChecker updateInfo = new DefaultUpdateChecker();
                appDetails.setApkDownloadUrl(updateInfo.getApkDownloadUrl());
                appDetails.setAppUpdate(true);

                appDetails.setPackageName(NineAppsApplication.getAppContext().getPackageName());
                appDetails.setTitle(NineAppsApplication.getAppContext().getResources().getString(R.string.app_name));
                // The current time in milliseconds serves as the publish id.
                appDetails.setPublishId(System.currentTimeMillis());
                ForceUpdateActivity.Companion.start(activity, appDetails);
            }
        });
        // The handler is installed by building and starting the SDK before checkUpdate runs for
        // this activity.
        builder.build().start();
        UpdateSdk.checkUpdate(activity);
    }

}
