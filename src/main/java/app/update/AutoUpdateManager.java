/*
 * Decides when to check for pending app updates in the background and runs their downloads. It
 * pauses or restarts those downloads as other download activity, the network channel and the
 * battery change. The constructor subscribes the singleton to network callbacks and to download
 * task and status events, so most entry points are those callbacks plus the Handler messages. A
 * Handler message whose what is non-zero enables the manager and registers BatteryReceiver, which
 * runs checkAutoUpdateConditions and a battery test, then queries for updates or calls
 * startSilentDownloads, and finally unregisters itself. State shared across these paths is the
 * enabled flag, the single receiver field and the next_auto_update preference.
 */
package app.update;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.callback.StatusCallback;
import app.core2.AppPrefKeys;
import app.download.DownloadTaskHelper;
import app.download.listener.DownloadEventDispatcher;
import app.download.listener.StatusListener;
import app.download.listener.TaskListener;
import app.download.manager.DownloadManager2;
import app.net.BaseRequest;
import app.net.request.UpdateCheckRequest;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.storage.prefs.SystemInfo;
import app.update.tasks.LatestPackageFinder;
import app.util2.AutoUpdateSettings;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.util2.StorageUtils;
import app.util2.ThreadPools;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as download task listener, download status listener, network status callback and request
 * callback, all on the one instance returned by getInstance.
 */
public class AutoUpdateManager
        implements TaskListener, StatusCallback, StatusListener, BaseRequest.Callback {
    /**
     * Set lazily by getInstance; the constructor registers listeners, so each extra instance would
     * add another set of them.
     */
    public static AutoUpdateManager instance;
    /**
     * Starts false, is cleared when the handler receives what 0 and is set for any other value;
     * onNetworkConnected and pauseDownloadsIfWifi act only while it is true.
     */
    public boolean enabled;
    /**
     * The one registered battery receiver, or null; registerBatteryReceiver replaces it and
     * unregisterBatteryReceiver clears it only after a successful unregister.
     */
    public BatteryReceiver receiver;
    /**
     * Runs the background passes of cancelStaleDownloads and startSilentDownloads off the calling
     * thread.
     */
    public ThreadPools.SerialExecutor executor;
    
    private static final String TAG = "AutoUpdateManager";

    /**
     * Listeners are registered before the stored start time is checked, so events can reach this
     * instance from construction on.
     */
    public AutoUpdateManager() {
        ChannelManager.getInstance().addObserver(this);
        DownloadEventDispatcher.getInstance().addTaskListener(this);
        DownloadEventDispatcher.getInstance().addStatusListener(this);

        executor = new ThreadPools.SerialExecutor();

        // A stored time earlier than now, such as one left from a previous day, is replaced by
        // getNextStartTime; a later one is kept.
        long nextStartTime = PrefsStore.getLongOrMinusOne(
                NineAppsApplication.getInstance(), "next_auto_update");
        if (nextStartTime < System.currentTimeMillis()) {
            saveNextUpdateTime();
        }
    }

    /**
     * Double-checked creation that locks on UpdateManager.class, not on this class, so it contends
     * with any other code synchronizing on that object.
     */
    public static AutoUpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new AutoUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the hour field is reset before adding a day, so the current minutes, seconds and
     * milliseconds carry over; called at 15:42:10 it returns 00:42:10 of the next day.
     */
    public static long getNextStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.add(Calendar.DATE, 1);
        LogUtils.logVerbose(TAG,"下一次开始时间=" + new Date(calendar.getTimeInMillis()).toString());
        return calendar.getTimeInMillis();
    }

    /**
     * Builds today's start and end instants from the stored hours (defaults 0 and 4) and requires
     * now to lie strictly between them; with the defaults 02:30 passes and 05:00 fails, and an end
     * hour not after the start hour leaves no passing time.
     */
    public static boolean isInTimeWindow() {
        int startHH =
                PrefsStore.getInt(NineAppsApplication.getInstance(), AppPrefKeys.wifiUpdateStartTime, 0);
        int endHH =
                PrefsStore.getInt(NineAppsApplication.getInstance(), AppPrefKeys.wifiUpdateEndTime, 4);
        long startMillis = getTimeInMillisAt(startHH, 0, 0);
        long endMillis = getTimeInMillisAt(endHH, 0, 0);
        long now = System.currentTimeMillis();
        return now < endMillis && now > startMillis;
    }

    /**
     * Returns true when any pending update has an auto-download task, found by its publish id,
     * that is downloading, leaving out the task for this app's own package; an empty update list
     * returns false at once.
     */
    public boolean hasActiveNonSilentDownload() {

        if (UpdateManager.getInstance().getUpdateList().isEmpty()) {
            return false;
        }

        androidx.collection.ArrayMap<String, DownloadTaskInfo> previousTasks =
                DownloadManager2.getInstance().getAutoDownloadTasks();

        List<AppUpdateBean> currentTasks = UpdateManager.getInstance().getUpdateList();
        for (int i = 0, size = currentTasks.size(); i < size; i++) {
            AppUpdateBean update = currentTasks.get(i);
            if (update != null) {
                // Updates with no auto-download task give null here and are skipped.
                DownloadTaskInfo info = previousTasks.get(update.getPublishId());
                if (info != null && info.isDownloading() &&
                        !info.getPackageName().equals(SystemInfo.getPackageName(NineAppsApplication
                                .getInstance()))) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every check runs even after one fails, so the network, time-window and storage events are
     * logged on each call; the result is true only when all eight checks pass.
     */
    public final boolean checkAutoUpdateConditions() {

        boolean result = true;
        KeyguardManager mKeyguardManager =
                (KeyguardManager) NineAppsApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        // The lock state only fills the {D} slot of the events below, "1" when locked and "2" when
        // not; it never changes the result.
        boolean screenLockFlag = mKeyguardManager.inKeyguardRestrictedInputMode();
        LogUtils.logVerbose(TAG,"锁屏状态："+screenLockFlag);
        // allUpdatesDownloaded is also true when a matching regular task is downloading, so either
        // case blocks here.
        if (allUpdatesDownloaded()) {//静默任务是被锁定,存在非静默任务再下载，或者所有升级应用已下完
            result = false;
            LogUtils.logVerbose(TAG,"静默下载任务被锁定，暂不进行下载：存在非静默任务再下载，或者所有升级应用已下完");
        }

        if (!PrefsStore.getBoolean(NineAppsApplication.getInstance(), AppPrefKeys.wifiUpdateConfig, false)) {
            LogUtils.logVerbose(TAG,"未获取到 wifi 自动更新配置，暂不开始");
            result = false;
        }

        if (hasActiveNonSilentDownload()) {
            LogUtils.logVerbose(TAG,"检查是否可以自动更新条件：0.静默任务正在执行中");
            result = false;
        }

        if (!AutoUpdateSettings.isClientEnabled(NineAppsApplication.getInstance())) {
            LogUtils.logVerbose(TAG,"检查是否可以自动更新条件：0.客户端开关不通过");
            result = false;
        }

        // The switch is stored as an int, and any non-zero value counts as on.
        final boolean swOn = PrefsStore.getInt(NineAppsApplication.getInstance(),
                 //返回值0,属于未开启状态
                AppPrefKeys.wifiUpdateSwitchOpen, 0) != 0;
        if (!swOn) {
            LogUtils.logVerbose(TAG,"检查是否可以自动更新条件：1.后台开关未开启");
            result = false;
        }

        // Only the exact lowercase channel string wifi passes here, while startSilentDownloads
        // compares ignoring case.
        final boolean wifiOk =  "wifi".equals(ChannelManager.getInstance().getChannel());
        // {C} becomes "1" when the check passes and "2" when it fails; the time-window and storage
        // events follow the same pattern.
        StatisticsManager.getInstance().logEvent("10010",
                "91_7_2_{C}_{D}"
                        .replace("{C}", wifiOk ? "1" : "2").replace("{D}", screenLockFlag ? "1" : "2")
        );
        if (!wifiOk) {
            LogUtils.logVerbose(TAG,"检查是否可以自动更新条件：2.网络不通过");
            result = false;
        }

        final boolean timeInWindow = isInTimeWindow();
        StatisticsManager.getInstance().logEvent("10010",
                "91_7_6_{C}_{D}"
                        .replace("{C}", timeInWindow ? "1" : "2").replace("{D}", screenLockFlag ? "1" : "2")
        );
        if (!timeInWindow) {
            LogUtils.logVerbose(TAG,"检查是否可以自动更新条件：3.时间段不通过");
            result = false;
        }

        final boolean storageOk = isStorageSufficient();
        // The {D} expression is written the other way round but maps locked to "1" and unlocked to
        // "2" like the other events.
        StatisticsManager.getInstance().logEvent("10010",
                "91_7_4_{C}_{D}"
                        .replace("{C}", storageOk ? "1" : "2").replace("{D}", !screenLockFlag ? "2" : "1")

        );
        if (!storageOk) {
            LogUtils.logVerbose(TAG,"检查是否可以自动更新条件：4.存储不通过");
            result = false;
        }

        return result;
    }

    /**
     * Called from BatteryReceiver once the other conditions held and does nothing while an auto
     * download is running. With no update list yet, it sends an update check built from the
     * installed packages and continues in onResponseSuccess; otherwise it starts downloads
     * directly.
     */
    public final void checkPowerConditions() {
        LogUtils.logVerbose(TAG,"检查是否可以自动更新条件：6.电量通过");

        if (hasActiveNonSilentDownload()) {
            return;
        }

        //启动所有的，没有下载的，先查询
        if (UpdateManager.getInstance().getUpdateList().isEmpty()) {
            androidx.collection.SimpleArrayMap installedApps =
                    PackageManagerHelper.getInstance().getInstalledPackages();
            if (installedApps.isEmpty()) {
                return;
            }

            // Copies the installed-package map entry by entry into the map the request takes; a
            // null key or value would make ConcurrentHashMap.put throw.
            ConcurrentHashMap pkgNames = new ConcurrentHashMap<>();
            for (int i = 0, size = installedApps.size(); i < size; i++) {
                pkgNames.put(installedApps.keyAt(i), installedApps.valueAt(i));
            }

            UpdateCheckRequest.create(pkgNames, this).send();

        } else {
            startSilentDownloads();
        }
    }

    /**
     * Called by the constructor and at the start of each startSilentDownloads pass, so every pass
     * moves the stored time to the next day.
     */
    public final void saveNextUpdateTime() {
        PrefsStore.putLongInAppPrefs(NineAppsApplication.getInstance(), "next_auto_update",
                getNextStartTime());
    }

    /**
     * Returns false as soon as an update has no task or an incomplete one, and true when every
     * update's task is completed or the list is empty. Without an auto-download task, a regular
     * task with the same publish id is consulted: if it is downloading the method returns true at
     * once, and a completed one counts as done.
     */
    public final boolean allUpdatesDownloaded() {
        for (AppUpdateBean update : UpdateManager.getInstance().getUpdateList()) {

            DownloadTaskInfo info;
            info = DownloadManager2.getInstance().getAutoDownloadTasks()
                    .get(update.getPublishId());
            if (info == null) {
                info = DownloadManager2.getInstance().findTask(update.getPublishId());
                if (info != null && info.isDownloading()) {
                    LogUtils.logVerbose(TAG,"非静默应用正在下载，不进行静默下载判断");
                    return true;
                }
            }

            if (info == null || !info.isCompleted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pauses rather than removes each auto-download task that is not completed, is not this app's
     * own package and has a non-empty unique id.
     */
    public void cancelStaleDownloads(final boolean mark) {
        LogUtils.logVerbose(TAG,"4点检查结束任务");
        // The scan runs on the executor, so the method returns before any task is paused.
        executor.execute(new Runnable() {
            @Override
            public void run() {

                androidx.collection.ArrayMap<String, DownloadTaskInfo> previousTasks =
                        DownloadManager2.getInstance().getAutoDownloadTasks();

                for (String k : previousTasks.keySet()) {
                    DownloadTaskInfo task = previousTasks.get(k);
                    if (task != null &&
                            !task.isCompleted()
                            && !task.getPackageName().equals(SystemInfo.getPackageName(
                            NineAppsApplication.getInstance()))
                            && !TextUtils.isEmpty(task.getUniqueId())) {

                        DownloadController.getInstance().pauseTask(task);
                    }
                }
            }
        });
    }

    /**
     * If unregistering throws, the stack trace is printed and the field keeps the old receiver.
     */
    public final void unregisterBatteryReceiver() {
        LogUtils.logVerbose(TAG,"反注册广播");
        if (receiver != null) {
            try {
                NineAppsApplication.getInstance().unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only UpdateCheckRequest responses are handled; UpdateManager processes the result first so
     * the update list is filled before the size check decides whether to start downloads.
     */
    @Override
    public void onResponseSuccess(Object result, Object request, boolean refresh) {
        if (request instanceof UpdateCheckRequest) {
            UpdateManager.getInstance().onResponseSuccess(result, request, refresh);
            if (UpdateManager.getInstance().getUpdateList() != null &&
                    UpdateManager.getInstance().getUpdateList().size() > 0) {
                startSilentDownloads();
            }
        }
    }

    /**
     * A failed update check starts no downloads; nothing here retries it.
     */
    @Override
    public void onResponseFailure(Exception e, Object request) {

    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * singleton. what 0 disables the manager and pauses running auto downloads; any other value
     * enables it and registers the battery receiver unless an auto download is already running.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                enabled = false;
                if (hasActiveNonSilentDownload()) {
                    LogUtils.logVerbose(TAG,"9apps 处于前台 暂停 下载线程");
                    pauseNonSilentDownloads();
                } else {
                    LogUtils.logVerbose(TAG,"9apps 处于前台 任务未开始，不需要暂停");
                }
            } else {
                enabled = true;
                if (!hasActiveNonSilentDownload()) {
                    LogUtils.logVerbose(TAG,"9apps 处于后台 重新启动 下载 线程");
                    registerBatteryReceiver();
                } else {
                    LogUtils.logVerbose(TAG,"9apps 处于后台  任务已运行不需要开始");
                }
            }
        }
    };

    /**
     * Registration runs on the main thread. ACTION_BATTERY_CHANGED is a sticky broadcast, so
     * registering delivers the current battery intent at once and each call triggers one round in
     * BatteryReceiver, which then unregisters itself.
     */
    public void registerBatteryReceiver() {
        BaseApplication.postToMainHandler(
                new Runnable() {
                    @Override
                    public void run() {

                        IntentFilter statFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                        statFilter.addAction(Intent.ACTION_BATTERY_LOW);
                        statFilter.addAction(Intent.ACTION_BATTERY_OKAY);
                        statFilter.addAction(Intent.ACTION_POWER_CONNECTED);

                        // Unregistering any previous receiver first keeps at most one registered
                        // at a time.
                        if (receiver != null) {
                            NineAppsApplication.getInstance().unregisterReceiver(receiver);
                            receiver = null;
                        }
                        receiver = new BatteryReceiver();
                        try {
                            NineAppsApplication.getInstance().registerReceiver(receiver, statFilter);
                        } catch (Exception e) {
                        }
                    }
                }
        );
    }

    @Override
    public void onNetworkLost() {

    }

    /**
     * Registers the battery receiver only when the channel is wifi and the manager is enabled; any
     * other connection, including wifi while disabled, pauses running auto downloads instead.
     */
    @Override
    public void onNetworkConnected(String networkType) {
        //条件达到开始
        if ("wifi".equals(ChannelManager.getInstance().getChannel()) && enabled) {
            LogUtils.logVerbose(TAG,"onNetWorkStateConnected");
            registerBatteryReceiver();

        } else {// 前台 && 条件不满足 && .有静默下载存在  暂停充线程
            pauseNonSilentDownloads();
        }
    }

    /**
     * Pauses each auto-download task that is downloading and not completed, skipping this app's
     * own package; finished or idle tasks are left alone.
     */
    public final void pauseNonSilentDownloads() {
        final androidx.collection.ArrayMap<String, DownloadTaskInfo> previousTasks =
                DownloadManager2.getInstance().getAutoDownloadTasks();
        for (String k : previousTasks.keySet()) {
            DownloadTaskInfo task = previousTasks.get(k);
            if (task != null && !(task.isCompleted()) && task.isDownloading() &&
                    !SystemInfo.getPackageName(NineAppsApplication.getInstance())
                            .equals(task.getPackageName())) {
                LogUtils.logVerbose(TAG,"下载任务 动作：暂停任务->" + task.getPackageName());
                DownloadController.getInstance().pauseTask(task);

            }
        }
    }

    // A non-silent task outside an active download on wifi lets all auto-download tasks restart
    @Override
    public void onSpeedChanged(DownloadTaskInfo task, int code) {
        // When the guard passes, every task in the auto-download map is restarted, not only ones
        // related to the task whose speed changed.
        if (task != null && !task.isSilenceDownload() && !DownloadTaskHelper.hasActiveTask()
                && "wifi".equals(ChannelManager.getInstance().getChannel())) {
            androidx.collection.ArrayMap<String, DownloadTaskInfo> previousTasks =
                    DownloadManager2.getInstance().getAutoDownloadTasks();
            for (String k : previousTasks.keySet()) {
                DownloadTaskInfo t = previousTasks.get(k);
                if (t != null) {
                    DownloadController.getInstance().restartTask(t);
                }
            }
        }
    }

    /**
     * A completed auto-download task records its package name and asks DownloadManager2 whether
     * all updates are done; progress on any other task pauses the running auto downloads.
     */
    @Override
    public void onProgress(DownloadTaskInfo task, int progress) {
        if (task.isAutoDownload()) {
            if (task.isCompleted()) {
                LatestPackageFinder.setCachedPackageName(task.getPackageName());
                DownloadManager2.getInstance().areUpdatesCompleted();
            }
        } else {// 前台 && 条件不满足 && .有静默下载存在  暂停充线程
            pauseNonSilentDownloads();
        }
    }

    /**
     * States are compared by number: a completed state or state 3 can restart auto downloads
     * through pauseDownloadsIfWifi, and states 0, 1 and 2 on a non-silent task pause them.
     */
    @Override
    public void onTaskStateChanged(DownloadTaskInfo task, int state, int previousState) {

        if (task.isCompleted(state)) {//任务停止，状态

            pauseDownloadsIfWifi(task);

            // Completion of this app's own package returns before the update-completion check.
            if (task.isAutoDownload()) {
                if (task.getPackageName().equals(SystemInfo.getPackageName(
                        NineAppsApplication.getInstance()))) {
                    return;
                }

                DownloadManager2.getInstance().areUpdatesCompleted();
            }
        } else if (state == 3) {
            pauseDownloadsIfWifi(task);

        } else if (state == 2 ||
                state == 1 ||
                state == 0) {

            if (!task.isSilenceDownload()) {
                pauseNonSilentDownloads();
            }
        }
    }

    @Override
    public void onTaskUpdated(DownloadTaskInfo task) {

    }

    @Override
    public void onTaskSizeChanged(DownloadTaskInfo task, long newSize) {

    }

    /**
     * Restarts every auto-download task despite the name. It acts only while enabled, when the
     * triggering task is not silent, DownloadTaskHelper reports no active task and the time window
     * is open; it does not check the channel itself.
     */
    public final void pauseDownloadsIfWifi(DownloadTaskInfo task) {
        if (!enabled) {
            return;
        }

        if (task.isSilenceDownload() || DownloadTaskHelper.hasActiveTask()) {
            return;
        }

        if (!isInTimeWindow()) {
            return;
        }

        androidx.collection.ArrayMap<String, DownloadTaskInfo> previousTasks =
                DownloadManager2.getInstance().getAutoDownloadTasks();
        for (String k : previousTasks.keySet()) {
            DownloadTaskInfo t = previousTasks.get(k);
            if (t != null) {
                DownloadController.getInstance().restartTask(t);
            }
        }
    }

    /**
     * Returns at once with no update list. Otherwise one executor pass visits each update not
     * flagged as silent pre-download and either downloads a stale completed task again, restarts
     * an unfinished one or starts a new proxy download. Every start and restart needs a wifi
     * channel.
     */
    public final void startSilentDownloads() {
        if (UpdateManager.getInstance().getUpdateList().isEmpty()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {

                saveNextUpdateTime();
                AppUpdateBean update = null;
                AppDetails details = null ;
                KeyguardManager mKeyguardManager =
                        (KeyguardManager) NineAppsApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
                boolean screenLockFlag = mKeyguardManager.inKeyguardRestrictedInputMode();

                DownloadTaskInfo info = null;
                // The size and each item are read from UpdateManager on every iteration rather
                // than from a snapshot.
                for (int i = 0; i < UpdateManager.getInstance().getUpdateList().size(); i++) {
                    update = UpdateManager.getInstance().getUpdateList().get(i);
                    if (update != null && !update.isSilentPreDownload()) {
                        details = AppUpdateBean.getAppDetailsByUpdateBean(NineAppsApplication.getInstance(),update);
                        // Marks the details as silent and sets the download URL to the download
                        // address before the task lookup uses its publish id.
                        details.setSilence(1);
                        details.setApkDownloadUrl(details.getDownloadAddress());
                        info = DownloadManager2.getInstance().getAutoDownloadTasks().get(details.getPublishId());
                        if (info != null) {
                            // A completed task is downloaded again only if its version code is
                            // below the one in getUpdateApps for the same package, parsed in base
                            // 10; a task at 120 against "125" is downloaded again, one at 125 is
                            // not.
                            if (info.isCompleted()) {
                                if (UpdateManager.getInstance().getUpdateApps() != null) {
                                    // A version string that is not a number throws
                                    // NumberFormatException, which the empty catch drops, so that
                                    // app is skipped.
                                    try{
                                        AppUpdateBean  updateBean = UpdateManager.getInstance().getUpdateApps().get(info.getPackageName());
                                        if((null != updateBean) &&
                                                (info.getVersionCode() <Integer.valueOf(updateBean.getVersionCode(),10))){
                                            LogUtils.logVerbose(TAG,"下载任务 动作：版本号 不对 重新开启任务->" + details.getPackageName());

                                            if ("wifi".equalsIgnoreCase(ChannelManager.getInstance().getChannel())) {
                                                Map<String, String> params = new HashMap<>();
                                                params.put("statNetInfo", "wifi");
                                                // {D} is "1" when the screen was locked at the start
                                                // of the pass and "2" otherwise; the same code is
                                                // logged, passed to the proxy download and reported.
                                                String autoEventCode = "91_7_7_1_{D}"
                                                        .replace("{D}", screenLockFlag ? "1" : "2");
                                                StatisticsManager.getInstance().logEventWithParams("10010", autoEventCode,
                                                        details.getPackageName(),params);
                                                GpProxyDownloader.getInstance().startProxyDownload(details, 0, -1, "AutoUpdateManager",autoEventCode,"10010");
                                                DownloadStatReporter.reportAppDetailsDownload("10010", autoEventCode, details);
                                            }
                                        }
                                    }catch (Exception e){
                                    }
                                }
                            } else {
                                // An unfinished auto-download task is restarted only on wifi;
                                // otherwise it stays as it is until a later pass.
                                if ("wifi".equalsIgnoreCase(ChannelManager.getInstance().getChannel())) {
                                    DownloadController.getInstance().restartTask(info);
                                    LogUtils.logVerbose(TAG,"下载任务 动作：重启任务->" + details.getPackageName());
                                } else {
                                    LogUtils.logVerbose(TAG,"下载任务 动作：重启任务-> 非wifi，暂不重启" + details.getPackageName());
                                }
                            }
                        } else {
                            // An app already in the regular download queue keeps that task and
                            // gets no silent download.
                            if (DownloadManager2.getInstance().findTask(details.
                                    getPublishId()) != null) {
                                LogUtils.logVerbose(TAG,"下载任务 已经在 非静默下载队列中，不再进行静默下载->" + details.getPackageName());
                            } else {
                                LogUtils.logVerbose(TAG,"下载任务 动作：开启任务->" + details.getPackageName());
                                if ("wifi".equalsIgnoreCase(ChannelManager.getInstance().getChannel())) {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("statNetInfo", "wifi");
                                    String autoEventCode = "91_7_7_1_{D}"
                                            .replace("{D}", screenLockFlag ? "1" : "2");
                                    StatisticsManager.getInstance().logEventWithParams("10010", autoEventCode,
                                            details.getPackageName(),params);
                                    GpProxyDownloader.getInstance().startProxyDownload(details, 0, -1, "AutoUpdateManager",autoEventCode,"10010");
                                    DownloadStatReporter.reportAppDetailsDownload("10010", autoEventCode, details);
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The second argument sets the minute and the third the second, on today's date; milliseconds
     * are kept from the current time.
     */
    public static long getTimeInMillisAt(int hh, int ss, int mm) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hh);
        calendar.set(Calendar.MINUTE, ss);
        calendar.set(Calendar.SECOND, mm);
        return calendar.getTimeInMillis();
    }

    /**
     * Takes external free space as a whole percentage of the data partition's total, truncated by
     * integer division, and passes only above the stored threshold (default 20); 6 GB free of 32
     * GB gives 600 / 32 = 18, which fails.
     */
    public final boolean isStorageSufficient() {
        long percent =
                (StorageUtils.getExternalFreeBytes() * 100L) / StorageUtils.getDataTotalBytes();
        LogUtils.logVerbose(TAG,"检查是否可以自动更新条件：存储=" + percent + "%");
        final int percentThreshold =
                PrefsStore.getInt(NineAppsApplication.getInstance(), AppPrefKeys.wifiUpdateLimitStorage, 20);
        return percent > percentThreshold;
    }

    /**
     * Runs one round of checks per registration and unregisters itself at the end of onReceive.
     */
    public final class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The conditions are evaluated, with their events logged, before the extras are read,
            // so they run even when the intent carries no extras.
            boolean result = checkAutoUpdateConditions();
            KeyguardManager mKeyguardManager =
                    (KeyguardManager) NineAppsApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
            boolean screenLockFlag = mKeyguardManager.inKeyguardRestrictedInputMode();
            int percentThreshold = PrefsStore.getInt(NineAppsApplication.getInstance(),
                            AppPrefKeys.wifiUpdateLimitBattery, 30);

            String action = intent.getAction();

            Bundle bundle = intent.getExtras();
            // An intent without extras returns here, before the unregister at the end, so the
            // receiver stays registered for the next broadcast.
            if (null == bundle) {
                return;
            }

            // 电当前量
            int level = bundle.getInt("level");
            // 最大电量值
            int scale = bundle.getInt("scale");

            // Percent stays 0 when scale is missing or zero, which then fails the threshold test;
            // level 45 of scale 100 gives 45, above the default 30.
            int percent = 0;
            if (scale > 0) {
                percent = (level * 100) / scale;
            }
            LogUtils.logVerbose(TAG,"检查是否可以自动更新条件：电量=" + percent + "%");

            // For a battery-changed intent charging skips the level test; a battery that is not
            // charging, and every other action, must be above the threshold.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int status =
                        intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

                // While charging, a pass is logged and checkPowerConditions runs only if the
                // conditions held; the level is not used.
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    LogUtils.logVerbose(TAG,"检查是否可以自动更新条件：正在充电");
                    StatisticsManager.getInstance().logEvent("10010",
                            "91_7_5_{C}_{D}"
                                    .replace("{C}", "1").replace("{D}", screenLockFlag ? "1" : "2")

                    );
                    if (result) {
                        checkPowerConditions();
                    }
                } else {
                    LogUtils.logVerbose(TAG,"检查是否可以自动更新条件：未充电");
                    if (percent > percentThreshold) {
                        StatisticsManager.getInstance().logEvent("10010",
                                "91_7_5_{C}_{D}"
                                        .replace("{C}", "1").replace("{D}", screenLockFlag ? "1" : "2")

                        );
                        if (result) {
                            checkPowerConditions();
                        }

                    } else {
                        StatisticsManager.getInstance().logEvent("10010",
                                "91_7_5_{C}_{D}"
                                        .replace("{C}", "2").replace("{D}", screenLockFlag ? "1" : "2")

                        );
                        // A level at or below the threshold pauses unfinished auto downloads even
                        // when the other conditions failed.
                        cancelStaleDownloads(true);
                    }
                }
            } else {
                if (percent > percentThreshold) {
                    StatisticsManager.getInstance().logEvent("10010",
                            "91_7_5_{C}_{D}"
                                    .replace("{C}", "1").replace("{D}", screenLockFlag ? "1" : "2")

                    );
                    if (result) {
                        checkPowerConditions();
                    }

                } else {
                    StatisticsManager.getInstance().logEvent("10010",
                            "91_7_5_{C}_{D}"
                                    .replace("{C}", "2").replace("{D}", screenLockFlag ? "1" : "2")

                    );
                    cancelStaleDownloads(true);
                }
            }

            // With pending updates but no auto-download task at all, a pause pass is still
            // scheduled.
            if (!UpdateManager.getInstance().getUpdateList().isEmpty()) {
                final androidx.collection.ArrayMap<String, DownloadTaskInfo> previousTasks =
                        DownloadManager2.getInstance().getAutoDownloadTasks();
                if (previousTasks.isEmpty()) {
                    cancelStaleDownloads(true);
                }
            }

            LogUtils.logVerbose(TAG,"检查是否可以自动更新条件：解除 电量检测");
            // Unregistering ends this round; the next one needs registerBatteryReceiver, called
            // from the handler or onNetworkConnected.
            unregisterBatteryReceiver();

        }
    }

}
