/*
 * Receives download, package, update-state and channel events through the listener interfaces it
 * implements. It turns them into notifications, installs, gallery saves, shortcuts and statistics
 * reports. getInstance creates one instance lazily, and its constructor registers that instance
 * with DownloadEventDispatcher and the package, update and channel managers, so no events arrive
 * before getInstance has been called. onTaskStateChanged is the main path: completion goes to
 * handleDownloadComplete plus handling by resource type, and errors go to handleTaskStatus.
 * Completion, progress and stop refresh the download notification for non-silent tasks, and
 * several callbacks have empty bodies.
 */
package app.core2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import app.callback.PackageCallback;
import app.callback.ServiceCallback;
import app.callback.StateListener;
import app.callback.StatusCallback;
import app.storage.prefs.PackageUtils;
import app.storage.prefs.SystemInfo;
import app.download.DownloadPaths;
import app.download.DownloadTaskHelper;
import app.download.listener.DownloadEventDispatcher;
import app.download.listener.StatusListener;
import app.download.listener.TaskListener;
import app.download.manager.DownloadManager2;
import app.download.manager.DownloadSegment;
import app.message.helper.MessageDispatcher;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.track.ExposeTracker;
import app.update.BoundAppManager;
import app.update.ChannelManager;
import app.update.DataPackManager;
import app.update.DownloadController;
import app.update.GpProxyDownloader;
import app.update.NotificationHelper;
import app.update.PackageManagerHelper;
import app.update.UpdateManager;
import app.util2.AppInstallHelper;
import app.util2.AutoUpdateSettings;
import app.util2.BitmapUtils;
import app.util2.ChannelUtils;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.util2.ShortcutHelper;
import app.util2.StorageUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.CommonWebViewActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.ForceRecommendAppBean;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载事件处理类
 */
public class DownloadEventHandler implements TaskListener,
        StatusListener, PackageCallback,
        StateListener, StatusCallback, ServiceCallback {
    /**
     * Holds the single instance once getInstance has created it.
     */
    public static DownloadEventHandler instance;

    public DownloadEventHandler() {
        registerListeners();
    }

    /**
     * Double-checked creation. The outer null test skips locking once the instance exists, and the
     * inner test under the class lock keeps two threads from each building one and registering
     * listeners twice.
     */
    public static DownloadEventHandler getInstance() {
        if (instance == null) {
            synchronized (DownloadEventHandler.class) {
                if(instance == null) {
                    instance = new DownloadEventHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void onTaskUpdated(DownloadTaskInfo task) {
        reportDownloadStart(task);
    }

    @Override
    public void onTaskSizeChanged(DownloadTaskInfo task, long newLength) {
    }

    @Override
    public void onSpeedChanged(DownloadTaskInfo task, int speed) {
        // Only a speed value of 8 is acted on. The download notification is refreshed and, for
        // resource type 0, the notification whose id is the package name's hashCode is cancelled.
        if (speed == 8) {
            dismissNotification(task);

            if (task.getResType() == 0) {
                String packageName = task.getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    NotificationHelper.getInstance().cancelNotification(packageName.hashCode());
                }
            }
        }
    }

    /**
     * The content id is the package name for resource types 0 and 1 and the show name otherwise.
     * It is sent as event 10008 with value "0", together with a "download_start" report.
     * handleDownloadComplete sends the same event with value "1".
     */
    private void reportDownloadStart(DownloadTaskInfo taskInfo) {
        if (taskInfo == null) {
            return;
        }
        String contentId;
        if (taskInfo.getResType() == 0
            || taskInfo.getResType() == 1) {
            contentId = taskInfo.getPackageName();
        } else {
            contentId = taskInfo.getShowName();
        }

        StatisticsManager.getInstance().reportTaskEvent("10008", "0", contentId,
                null, taskInfo, null);

        DownloadStatReporter.reportDownloadEvent("download_start", taskInfo);

        // Only positive track ids reach ExposeTracker, with stage 1 here and stage 2 on
        // completion.
        long trackAppId = taskInfo.getTrackAppId();
        if (trackAppId > 0) {
            ExposeTracker.getInstance().loadAndTrack(trackAppId, 1);
        }

        // A non-zero OBB popup position takes priority over resource type 8. For example, position
        // 4 yields "168_3_0_2_4", while type 8 with no position yields "168_3_1_2_1".
        if (taskInfo.getObbDownloadDialogPopupPos() != 0){
            StatisticsManager.getInstance().reportEvent("10010", "168_3_0_2_{POS}".replace("{POS}",String.valueOf(taskInfo.getObbDownloadDialogPopupPos())));
        } else if(taskInfo.getResType() == 8){
            StatisticsManager.getInstance().reportEvent("10010", "168_3_1_2_1");
        }
    }

    /**
     * Dispatches by event. Completion sends the completion report, refreshes the notification and
     * then handles the task by resource type. Downloading or stopped only refreshes the
     * notification, and an error goes to handleTaskStatus. Separately, when the
     * "collect_all_state" preference is true and the bid equals "kbxxx", the state is also sent to
     * DownloadStatReporter.
     */
    @Override
    public void onTaskStateChanged(DownloadTaskInfo task, int event, int errorCode) {
        //任务完成
        if (task.isCompleted(event)) {
            //1.处理任务完成
            handleDownloadComplete(task);
            //2.刷新下载通知
            dismissNotification(task);
            //3.针对特定资源类型进行处理
            if (task.getResType() == 2) {
                // For type 2, the wallpaper-downloaded string is formatted with the show name and
                // shown as a short toast.
                String hint = NineAppsApplication.getInstance().getResources().getString(R.string.wallpapers_is_downloaded);
                Toast.makeText(NineAppsApplication.getInstance(), String.format(hint, task.getShowName()), Toast.LENGTH_SHORT).show();
            } else if (task.getResType() == 7) {
                try {
                    // Type 7 is decoded and saved to the gallery. Any exception there is only
                    // printed, and the media scan of the local path still runs afterwards.
                    Bitmap bitmap = BitmapUtils.decodeSampledFile(NineAppsApplication.getInstance(), task.getLocalPath());
                    StorageUtils.saveBitmapToGallery(
                            NineAppsApplication.getInstance().getContentResolver(),
                            bitmap, task.getShowName(), task.getShowName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StorageUtils.scanMediaFile(NineAppsApplication.getInstance(), task.getLocalPath());
            } else if (task.getResType() == 0) {
                //自动安装
                if (task.getActionType() == 2
                        && DownloadPaths.isAutoInstall(
                        NineAppsApplication.getInstance())) {
                    // Only files inside the download directory go through SystemInfo.chmodFile
                    // before the install starts.
                    if (DownloadPaths.isInDownloadDir(task.getLocalPath())) {
                        SystemInfo.chmodFile(task.getLocalPath());
                    }
                    AppInstallHelper.installDownloadedTask(NineAppsApplication.getInstance(), task);
                }

                // The install notification appears only for non-silent tasks when auto-install is
                // off. With auto-install on and action type 2 the install starts directly; with
                // auto-install on and any other action type, neither an install nor this
                // notification happens.
                if (!task.isSilenceDownload()
                        && !DownloadPaths.isAutoInstall(
                        NineAppsApplication.getInstance())) {
                    String showName = NineAppsApplication.getInstance().getResources()
                            .getString(R.string.notification_install_text);
                    NotificationHelper.getInstance().showInstallNotification(task,
                            NotificationHelper.getSmallIcon(), showName);
                }

                // Completed auto-downloaded packages are reported as event 10115 with the
                // concatenated value "91_7_7_3_0".
                if (task != null && task.isCompleted()) {
                    if (task.isAutoDownload()) {
                        StatisticsManager.getInstance().reportPackageEvent("10115", "91" + "_7_" + "7" + "_3_" + "0",
                                task.getPackageName());
                    }
                }
            } else if (task.getResType() != 6 && task.getResType() != 9 && task.getResType() == 8) {
                // The condition of this branch comes down to resource type 8, whose data package
                // is unzipped by DataPackManager.
                DataPackManager.getInstance().unzipDataPackage(task);
            }

            // Runs after the type branches, for any resource type. A desktop-type
            // force-recommended app gets a home-screen shortcut built from the APK's archive icon
            // scaled by density. It is then reported as "103_1_0_0_0" and its package is recorded
            // with BoundAppManager.
            if (task.isForceRecommendApp() //是强制安装APP
                    && ForceRecommendAppBean.isDeskTopForceRecAppDownloadTask(task)) {//是桌面类型的强推APP
                LogUtils.logInfo(BoundAppManager.TAG,task.getPackageName() + "--下载完毕，创建快捷方式");
                Bitmap bitmap = PackageUtils.getArchiveIcon(NineAppsApplication.getInstance(),task.getLocalPath());
                Bitmap biggerBitmap = BitmapUtils.scaleByDensity(NineAppsApplication.getInstance(),bitmap);
                ShortcutHelper.createShortcut(NineAppsApplication.getInstance(), task.getShowName(), biggerBitmap, task.getPackageName(), task.getLocalPath());
                BoundAppManager.getInstance().reportTaskEvent("10010", "103_1_0_0_0", task);
                BoundAppManager.getInstance().addBoundPackage(task.getPackageName());
            }
        } else if (task.isDownloading(event)
                || task.isStoped(event)) {
            //下载中回调／暂停回调
            dismissNotification(task);

        } else if (task.isErrored(event)) {
            // Errors go to handleTaskStatus with their code, and no notification refresh is done
            // for them.
            handleTaskStatus(task, errorCode);
        }

		//收集下载相关的状态
		if(PrefsStore.getBooleanOrFalse(NineAppsApplication.getInstance(),"collect_all_state")
				&& ChannelUtils.getBid().equals("kbxxx")){
			// At most one of these four reports is sent per call, checked in the order
			// downloading, stopped, waiting, validate.
			if (task.isDownloading(event)) {
				DownloadStatReporter.reportDownloadEvent("downloading", task);
			} else if (task.isStoped(event)) {
				DownloadStatReporter.reportDownloadEvent("download_stop", task);
			} else if (task.isWaiting(event)) {
				DownloadStatReporter.reportDownloadEvent("download_waiting", task);
			} else if (task.isValidate(event)) {
				DownloadStatReporter.reportDownloadEvent("download_validate", task);
			}
		}
    }

    /**
     * 注册事件监听器
     */
    private void registerListeners() {
        // Called only from the constructor, so the singleton registers once with each of the five
        // sources: two dispatcher listeners, then the package, update and channel managers.
        DownloadEventDispatcher.getInstance().addTaskListener(this);
        DownloadEventDispatcher.getInstance().addStatusListener(this);

        PackageManagerHelper.getInstance().addListener(this);
        UpdateManager.getInstance().addListener(this);
        ChannelManager.getInstance().addListener(this);
    }

    /**
     * Refreshes the download notification through showDownloadNotification. It is skipped for
     * silent tasks, so those never touch the notification.
     */
    private void dismissNotification(DownloadTaskInfo task){
        if (!task.isSilenceDownload()) {
            NotificationHelper.getInstance().showDownloadNotification();
        }
    }

    /**
     * 处理下载完成
     */
    private void handleDownloadComplete(DownloadTaskInfo task) {
        // The content id depends on resource type: package name for 0 and 1, unique id for 8, show
        // name otherwise. Type 1 also reports "51_0_0_0_1" unless it was auto-downloaded, and type
        // 8 reports "168_2_0_0_2". Both happen before the shared completion event 10008 with value
        // "1".
        if (task == null) {
            return;
        }
        String contentId;
        if (task.getResType() == 0) {
            contentId = task.getPackageName();
        } else if (task.getResType() == 1) {
            contentId = task.getPackageName();
            if (!task.isAutoDownload()) {
                StatisticsManager.getInstance().reportTaskEvent("10003", null, contentId, "51_0_0_0_1", task, null);
            }
        } else if(task.getResType() == 8){
            contentId = task.getUniqueId();
            StatisticsManager.getInstance().reportPackageEvent("10010", "168_2_0_0_2", task.getPackageName());
        } else {
            contentId = task.getShowName();
        }

        StatisticsManager.getInstance().reportTaskEvent("10008", "1", contentId,
                null, task, null);

        DownloadStatReporter.reportDownloadEvent("download_complete", task);

        long trackAppId = task.getTrackAppId();
        if (trackAppId > 0) {
            ExposeTracker.getInstance().loadAndTrack(trackAppId, 2);
        }

        // Same rule as the start report, with stage 3 instead of 2. For example, position 4 gives
        // "168_3_0_3_4".
        if (task.getObbDownloadDialogPopupPos() != 0){
            StatisticsManager.getInstance().reportEvent("10010", "168_3_0_3_{POS}".replace("{POS}",String.valueOf(task.getObbDownloadDialogPopupPos())));
        } else if(task.getResType() == 8){
            StatisticsManager.getInstance().reportEvent("10010", "168_3_1_3_1");
        }
    }

    /**
     * 处理下载错误
     */
    private void handleTaskStatus(DownloadTaskInfo task, int errorCode) {
        // Error codes 1 and 13 skip the segment snapshot, and 13 also skips the failure report.
        // For other codes, the segments' toString values are joined into the task's segment info
        // before reportDownloadFail runs, so that report carries them.
        if (task == null) {
            return;
        }
        //更新segment状态
        if (errorCode != 1
                && errorCode != 13) {
            List<DownloadSegment> segments = DownloadManager2.getInstance()
                    .findSegments(task.getUniqueId());
            if (segments != null) {
                StringBuilder stringBuffer = new StringBuilder();
                for (DownloadSegment dbInfo : segments) {
                    stringBuffer.append(dbInfo.toString());
                }
                task.setSegInfo(stringBuffer.toString());
            }
        }

        // 错误上报
        if (errorCode != 13) {
            DownloadStatReporter.reportDownloadFail(task, errorCode);
        }

        //做缓存文件丢失异常相应的处理
        switch (errorCode) {
            //缓存文件丢失
            case 6:
                // Code 6 restarts the task through DownloadController after a 1000 ms delay posted
                // with BaseApplication.postDelayed.
                LogUtils.logDebug("Downloader", "缓存文件丢失!!!!!!");
                BaseApplication.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        DownloadController.getInstance().restartTask(task);
                    }
                }, 1000);
                break;
            //检测到特定wifi错误
            case 33: {
                // Code 33 opens the task's download URL in CommonWebViewActivity with the title
                // "Wifi portal". This happens only when the app is in the foreground and a current
                // activity exists. REORDER_TO_FRONT brings an existing instance forward instead of
                // stacking a new one.
                if (ActivityTracker.getInstance().isInForeground()) {
                    Activity activity = SystemInfo.getCurrentActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, CommonWebViewActivity.class);
                        intent.putExtra("url", task.getDownloadUrl());
                        intent.putExtra("title", "Wifi portal");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);
                    }
                }
                break;
            }
            //增量更新失败，继续走完整包更新
            case 14: {
                // Code 14 reads the update and task maps before the failed task is removed. The
                // package's update bean is then switched to a full update, and a new proxy
                // download is started that keeps the silent flag and the from-f value.
                ConcurrentHashMap<String, AppUpdateBean> updatedApps = UpdateManager.getInstance().getUpdateApps();
                ConcurrentHashMap<String, DownloadTaskInfo> tasks = DownloadManager2.getInstance().getDownloadTasks();
                DownloadController.getInstance().removeTask(task.getUniqueId(), true);

                HashMap<String, String> gzipInfoMap = new HashMap<>();
                if (updatedApps != null && tasks != null) {
                    AppUpdateBean appUpdateBean = updatedApps.get(task.getPackageName());
                    if (appUpdateBean != null) {
                        //改为全量更新
                        appUpdateBean.setIncrementUpdate(false);
                        //触发下载流程
                        AppDetails fAppDetails = AppUpdateBean.getAppDetailsByUpdateBean(NineAppsApplication.getInstance(), appUpdateBean);
                        if (task.isSilenceDownload()) {
                            fAppDetails.setSilence(1);
                        }
                        GpProxyDownloader.getInstance().startDefaultProxyDownload(fAppDetails, 0, null, task.getFromF(), "10003");

                        if (appUpdateBean.getGzInfo() != null) {
                            gzipInfoMap.put("isGzip", "1");
                            // saveSize is the update size minus the gzip file size. For example,
                            // 10000000 and 6000000 give "4000000".
                            gzipInfoMap.put("saveSize", String.valueOf(appUpdateBean.getSize() - appUpdateBean.getGzInfo().getFileSize()));
                        }

                        gzipInfoMap.put("fileSize", String.valueOf(fAppDetails.getFileSize()));
                        gzipInfoMap.put("apkType", fAppDetails.isXapk() ? "xapk" : "apk");
                    }
                }
                // Both reports run even when no update bean was found, in which case gzipInfoMap
                // is sent empty.
                DownloadStatReporter.reportClickDownloadWithTask("10003", "51_0_0_0_2", task);
                StatisticsManager.getInstance().reportPackageEventWithParams("10003",
                        null, task.getPackageName(), "51_0_0_0_2", gzipInfoMap);
                break;
            }
        }

        DownloadTaskHelper.getErrorMessage(NineAppsApplication.getInstance(), errorCode);
    }

    /** 需要处理的进度事件.
     */
    @Override
    public void onProgress(DownloadTaskInfo info, int event) {
        // Event 3 refreshes the notification and reports task creation. Event 2 reports
        // "task_createFail", but first installs the task when it is already a completed,
        // non-silent package. Event 1 reports an existing task, and any other value is ignored.
        switch (event) {
            case 3:
                dismissNotification(info);
                DownloadStatReporter.reportDownloadEvent("download_create_task", info);
                break;
            case 2:
                if (info.isCompleted() && info.getResType() == 0) {
                    if (!info.isSilenceDownload()) {
                        AppInstallHelper.installDownloadedTask(NineAppsApplication.getInstance(), info);
                    }
                }
                DownloadStatReporter.reportDownloadEvent("task_createFail", info);
                break;
            case 1:
                DownloadStatReporter.reportDownloadEvent("task_createExist", info);
                break;
        }
    }

    /**
     * 处理已安装应用
     *
     * @param packageInfo 新增应用
     */
    @Override
    public void onPackageFound(PackageInfo packageInfo) {
        // Passes the installed package name and the auto-delete-APK setting to DownloadController.
        DownloadController.getInstance().onPackageAdded(packageInfo.packageName, DownloadPaths.isAutoDeleteApk(NineAppsApplication.getInstance()));
    }

    @Override
    public void onPackageMissing(String packageName) {

    }

    /**
     * 每天最多上报一次
     *
     * @param hasNetwork 是否有网络
     */
    @Override
    public void onStateChanged(boolean hasNetwork) {
        // Acts only with network, at most once per 86,400,000 ms and only with auto-update
        // enabled. The time is stored before the message is shown, and a missing key reads as -1,
        // so the first call passes. For example, a stored time of 1000 and a current time of
        // 86400999 differ by 86399999, which is not greater, so nothing happens.
        if (!hasNetwork) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long lastShowTime = PrefsStore.getLongOrMinusOne(
                NineAppsApplication.getInstance(), "key_update_show_time");
        if (currentTime - lastShowTime > (24 * 60 * 60 * 1000) && AutoUpdateSettings.isEnabled(NineAppsApplication.getInstance())) {
            PrefsStore.putLongInAppPrefs(
                    NineAppsApplication.getInstance(),
                    "key_update_show_time", currentTime);

            if (MessageDispatcher.showNextMessage()) {
                // "(C)" is replaced by "1", giving "20_0_0_1_0", which is reported only when
                // showNextMessage returns true.
                StatisticsManager.getInstance().reportEventWithParams("10010", "20_0_0_(C)_0".replace("(C)", "1"), "", null);
            }
        }
    }


    /**
     * This and the following callbacks have empty bodies, so completion, network and service
     * connection events have no effect here.
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onNetworkConnected(String reason) {

    }

    @Override
    public void onNetworkLost() {

    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
