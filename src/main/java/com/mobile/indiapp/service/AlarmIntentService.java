/*
 * Runs the app's periodic background jobs on the IntentService worker thread, driven by alarm
 * broadcasts. ACTION_INITIAL arms the daily and hourly alarms, or fires one at once when its last
 * run is at least one interval old. That last-run time is stored in prefs under the action name.
 * Each periodic action records its run time and re-arms its own one-shot alarm one interval later,
 * so the chain continues only while runs keep happening. The daily branch reports counters and
 * local apps and reloads filters. The hourly branch refreshes tokens, caches, messages,
 * auto-update and ads.
 */
package com.mobile.indiapp.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.core2.ActivityTracker;
import app.core2.AppPrefKeys;
import app.download.manager.DownloadManager2;
import app.alvalix.AlvaLixManager;
import app.album.local.AlbumStatusManager;
import app.junk.JunkNotifier;
import app.install.InstalledAppsFilter;
import app.message.MessageMonitor;
import app.message.helper.MessageHelper;
import app.message.manager.NotifyMessageManager;
import app.message.manager.SplashMessageManager;
import app.net.request.InstallerConfigRequest;
import app.net.request.InstallerWhitelistRequest;
import app.net.request.MessageConfigRequest;
import app.stat2.StatisticsManager;
import app.update.AppListCache;
import app.update.AutoUpdateManager;
import app.update.CounterUtils;
import app.update.LocalMessageManager;
import app.update.UpdateManager;
import app.update.WirelessGuard;
import app.util2.AppChannelUtils;
import app.util2.AppInstallHelper;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.cleaner.floatball.FloatBallManager;

import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.receiver.AlarmReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AlarmIntentService extends IntentService {

    public AlarmIntentService() {
        super("AlarmIntentService");
    }

    /**
     * Alarms target AlarmReceiver rather than this service. With request code 0 and
     * FLAG_UPDATE_CURRENT, the same action always maps to one PendingIntent, so setting its alarm
     * again replaces the earlier one.
     */
    public static PendingIntent createAlarmIntent(Context context, String action) {
        Intent serviceIntent = new Intent(action);
        serviceIntent.setClass(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Failures from startService are caught and printed rather than thrown to the caller.
     */
    public static void startWithAction(Context context, String action) {
        try {
            Intent serviceIntent = new Intent(context, AlarmIntentService.class);
            serviceIntent.setAction(action);
            context.startService(serviceIntent);
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long nowTime = System.currentTimeMillis();

        if (action != null && action.equals("ACTION_INITIAL")) {
            // 初始化alarm

            // day interval
            long lastDayIntervalTime = nowTime - PrefsStore.getLongOrMinusOne(this, "ACTION_DAY_INTERVAL");
            PendingIntent dayAlarmIntent = createAlarmIntent(this, "ACTION_DAY_INTERVAL");

            if (lastDayIntervalTime < 86400000L) { // wait for one day
                long targetTime = nowTime + 86400000L - lastDayIntervalTime;

                // set a alarm to wake me up
                alarmManager.set(AlarmManager.RTC_WAKEUP, targetTime, dayAlarmIntent);
            } else {
                try {
                    // The interval has already passed, so the broadcast is sent immediately
                    // instead of waiting for an alarm.
                    dayAlarmIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }

            // hour interval
            long lastHourIntervalTime = nowTime - PrefsStore.getLongOrMinusOne(this, "ACTION_HOUR_INTERVAL");
            PendingIntent hourIntervalIntent = createAlarmIntent(this, "ACTION_HOUR_INTERVAL");

            // Same rule with one hour (3,600,000 ms). Example: a last run 45 minutes ago sets the
            // alarm 15 minutes from now.
            if (lastHourIntervalTime < 3600000L) {
                long targetTime = nowTime + 3600000L - lastHourIntervalTime;
                alarmManager.set(AlarmManager.RTC_WAKEUP, targetTime, hourIntervalIntent);
            } else {
                try {
                    hourIntervalIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }

        } else if (action != null && action.equals("ACTION_DAY_INTERVAL")) {
            LogUtils.logInfo("\u89e6\u53d1\u6bcf\u5929\u5b9a\u65f6\u4efb\u52a1");
            // This stored time is what ACTION_INITIAL reads to decide between waiting and firing
            // at once.
            PrefsStore.putLongInAppPrefs(this, "ACTION_DAY_INTERVAL", System.currentTimeMillis());

            // reset interval
            alarmManager.set(AlarmManager.RTC_WAKEUP, nowTime + 86400000L, createAlarmIntent(this, "ACTION_DAY_INTERVAL"));

            // 本地应用上报（1天只上报一次）
            if (AppChannelUtils.isJoinExperiencePlan(this) && (nowTime - PrefsStore.getLongOrMinusOne(NineAppsApplication.getInstance(), "key_update_local_apps_time")) > 86400000L) {
                AppInstallHelper.reportLocalApps();
                PrefsStore.putLongInAppPrefs(NineAppsApplication.getInstance(), "key_update_local_apps_time", nowTime);
            }
            reportInstalledAppStats();

            // Each counter is reported with its template and then reset, so each report covers
            // roughly one day's count.
            CounterUtils.reportAndResetCount("e_life_coupon_scan_count", "7_8_3_0_{count}");
            CounterUtils.reportAndResetCount(AppPrefKeys.KEY_SPLASH_SHOW_COUNT, "177_0_0_0_{count}");
            CounterUtils.reportAndResetCount(AppPrefKeys.KEY_NOTIFY_SHOW_COUNT, "177_1_4_0_{count}");
            CounterUtils.reportAndResetCount(AppPrefKeys.KEY_CALL_INCOMING_COUNT, "177_1_2_0_{count}");
            CounterUtils.reportAndResetCount(AppPrefKeys.KEY_DAILY_MESSAGES_SHOW_COUNT, "177_1_1_0_{count}");

            // Uses its own timestamp, so the update cache reloads at most once per 24 hours from
            // this branch even if the daily alarm runs more often.
            if((nowTime - PrefsStore.getLongOrMinusOne(NineAppsApplication.getInstance(), "KEY_USER_APPS_CHECK_UPDATE_TIME_DAILY")) > 86400000L){
                UpdateManager.getInstance().reloadCache();
                PrefsStore.putLongInAppPrefs(NineAppsApplication.getInstance(),"KEY_USER_APPS_CHECK_UPDATE_TIME_DAILY",nowTime);
            }

            // 请求已安装应用过滤列表
            InstallerWhitelistRequest.create(null).send();
            InstallerConfigRequest.create(null).send();

            MessageHelper.trimMessages(getBaseContext());

            // reload install filter
            InstalledAppsFilter.loadFilter();

        } else if (action != null && action.equals("ACTION_HOUR_INTERVAL")) {
            LogUtils.logInfo("\u89e6\u53d1\u6bcf\u5c0f\u65f6\u5b9a\u65f6\u4efb\u52a1");
            PrefsStore.putLongInAppPrefs(this, "ACTION_HOUR_INTERVAL", System.currentTimeMillis());

            // reset interval
            alarmManager.set(AlarmManager.RTC_WAKEUP, nowTime + 3600000L, createAlarmIntent(this, "ACTION_HOUR_INTERVAL"));

            WirelessGuard.getInstance().getToken(NineAppsApplication.getInstance(), true); // 请求网络token

            WorkerService.start(getBaseContext());

            MessageConfigRequest.createRequest().send();

            AppListCache.getInstance().refresh();

            // Clears the "buy dialog closed" flag every hour.
            PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getInstance(),"key_apps_buy_dialog_close",false);

            AutoUpdateManager autoUpdateManager = AutoUpdateManager.getInstance();
            // Inside the auto-update time window the battery receiver is registered, but only when
            // auto-update is enabled. Outside it, stale downloads are cancelled.
            if (AutoUpdateManager.isInTimeWindow()) {
                if (AutoUpdateManager.getInstance().isEnabled()) {
                    AutoUpdateManager.getInstance().registerBatteryReceiver();
                }
            } else {
                AutoUpdateManager.getInstance().cancelStaleDownloads(true);
            }

            LocalMessageManager.getInstance().refreshCheck(true);

            // The like count is stored under a key with the day's date appended, so only today's
            // count is read here.
            String date = DateFormat.format("yyyy-MM-dd", nowTime).toString();
            long likeNum = PrefsStore.getLongOrMinusOne(NineAppsApplication.getInstance(), "key_feed_back_like_num" + date);
            int position = PrefsStore.getInt(NineAppsApplication.getInstance(), "key_feed_back_postion", 0);
            // Example: position 3 gives the element id "165_2_0_3_2", reported with likedCount set
            // to the stored count.
            if (likeNum > 0) {
                String elemId = "165_2_0_{sort}_{action}".replace("{sort}", String.valueOf(position)).replace("{action}", "2");
                Map<String, String> statPara = new HashMap<>();
                statPara.put("likedCount", "" + likeNum);
                StatisticsManager.getInstance().trackEvent("10001", elemId, null, statPara);
            }
            PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getInstance(), "e_life_has_shown_head_animation", false);

            AlbumStatusManager.getInstance().startCycledRetrieve();

            // 后台刷新检查应用更新
            if ((nowTime - PrefsStore.getLongOrMinusOne(NineAppsApplication.getInstance(), "key_user_apps_check_update_time")) > PrefsStore.getLongFromAppPrefs(NineAppsApplication.getInstance(), "KEY_CHECK_UPDATE_CHECK_FREQUENCY", 86400000L)) {
                UpdateManager.getInstance().reloadCache();
                PrefsStore.putLongInAppPrefs(NineAppsApplication.getInstance(), "key_user_apps_check_update_time", nowTime);
            }

            // Visibility is checked and the float ball shown on the main thread, and only while no
            // screen of the app is visible.
            BaseApplication.postToMainHandler(new Runnable() {
                @Override
                public void run() {

                    if (!ActivityTracker.getInstance().isAppVisible()) {
                        FloatBallManager.getInstance(NineAppsApplication.getInstance()).showBall(true);
                    }
                }
            });

            AlvaLixManager.getInstance().fetchOnlineAds();

            MessageMonitor.getInstance().releaseAll();

            JunkNotifier.getInstance().notifyIfNeeded();

        } else if("ACTION_CHECK_MESSAGES".equals(action)) {
            NotifyMessageManager.getInstance().findShowMessage();
            SplashMessageManager.getInstance().showAll();
        }
        // Releases the wake lock when the intent came from
        // WakefulBroadcastReceiver.startWakefulService; for other intents the call has no effect.
        // A null intent returns earlier and skips this.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * 上传未激活应用和已安装应用数
     */
    public final void reportInstalledAppStats() {
        DownloadManager2 dm = DownloadManager2.getInstance();
        Map<String, DownloadTaskInfo> downloads = dm.getDownloadTasks();
        int installedButNotActivatedCounts = 0;
        for (DownloadTaskInfo taskInfo : downloads.values()) {
            if (taskInfo.getResType() == 0
                    && taskInfo.isCompleted()
                    && !AppInstallHelper.isPackageInstalled(this, taskInfo.getPackageName())) {
                installedButNotActivatedCounts++;
            }
        }

        int installedNotActivityCount = PrefsStore.getInt(NineAppsApplication.getInstance(), "key_installed_not_activated_app_counts", 0);

        StatisticsManager.getInstance().trackSimple("10010", "160_4_1_2_{count}".replace("{count}", String.valueOf(installedNotActivityCount)));
        StatisticsManager.getInstance().trackSimple("10010", "160_4_1_1_{count}".replace("{count}", String.valueOf(installedButNotActivatedCounts)));

    }
}
