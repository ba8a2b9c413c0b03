/*
 * Handles clicks on the update-all notification. handleIntent removes notification 10000,
 * collapses the status bar and routes by action. A body click logs the event, installs updates
 * whose automatic download has finished, then opens the update screen. A button click does the
 * same, but every other pending update also gets a proxy download. Both walk UpdateManager's
 * pending updates and match each one to a DownloadManager2 auto-download task by publish id, while
 * createStyle supplies NotifyUpdateAllStyle for posting.
 */
package app.notify.handler;

import android.content.Intent;

import app.download.manager.DownloadManager2;
import app.notify.style.NotifyStyle;
import app.notify.style.NotifyUpdateAllStyle;
import app.stat.report.DownloadStatReporter;
import app.stat2.NotifyStatHelper;
import app.stat2.StatisticsManager;
import app.log.MessageLogger;
import app.update.GpProxyDownloader;
import app.update.UpdateManager;
import app.notify.NotifyManagerWrapper;
import app.util2.AppInstallHelper;
import app.permission.PermissionHelper;

import com.mobile.indiapp.activity.AppUpdateActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.message.bean.MessageModel;

import java.util.Map;

public class NotifyUpdateAllHandler extends NotifyHandler.BaseNotifyHandler {
    /**
     * Intent actions this handler claims; handleIntent compares against the same literals, so an
     * action added here also needs a branch there.
     */
    public static final String[] actions = new String[]{
            "action.notification.appupdate.smallview.update",
            "action.notification.appupdate.largeview.update",
            "action.notification.appupdate.content"

    };

    /**
     * Ignores the requested style number and returns the update-all style for every value.
     */
    @Override
    public NotifyStyle createStyle(int style) {
        return new NotifyUpdateAllStyle();
    }

    @Override
    public String[] getActions() {
        return actions;
    }

    @Override
    public void handleMessage(MessageModel message) {
        MessageLogger.verbose("NotifyUpdateAllHandler.handleMessage [message:%s]", message);
        dispatchMessage(message);
    }

    @Override
    public void handleIntent(Intent intent) {
        // The message may be absent from the intent; both click handlers accept null and fall back
        // to plain event logging.
        MessageModel message = intent.getParcelableExtra(MessageModel.class.getName());
        String action = intent.getAction();
        // Removes the summary notification first; 10000 is the same id that
        // NotifyUpdateAllStyle.buildData assigns, so the two must stay equal.
        NotifyManagerWrapper.getInstance().cancelNotification(10000);
        NotifyManagerWrapper.collapseStatusBar();

        // Any other action stops after the cancel and collapse above.
        if ("action.notification.appupdate.content".equals(action)) {
            handleContentClick(message);
        } else if ("action.notification.appupdate.smallview.update".equals(action)
                || "action.notification.appupdate.largeview.update".equals(action)) {
            handleUpdateClick(message);
        }
    }

    public final void handleContentClick(MessageModel message){
        if(message != null){
            // The "(C)" placeholder is replaced with 1, giving the tag "20_0_0_1_1"; the null
            // branch logs the same tag with an empty argument instead of the message.
            NotifyStatHelper.logNotifyStatWithParam(
                    "10001",
                    "20_0_0_(C)_1".replace("(C)", "1"), message, null);
        }else{
            StatisticsManager.getInstance().logEvent(
                    "10001",
                    "20_0_0_(C)_1".replace("(C)", "1"),"",null);
        }
        // Without storage permission no install is attempted, but the update screen below still
        // opens.
        if (PermissionHelper.checkPermissions(NineAppsApplication.getContext(), PermissionHelper.storagePermissions)) {
            for(Map.Entry<String, AppUpdateBean> entry : UpdateManager.getInstance().getUpdateApps().entrySet()) {
                AppUpdateBean updateBean = entry.getValue();
                if(updateBean == null) continue;
                // Auto-download tasks are keyed by publish id, so each pending update is matched
                // to its background download, if any.
                DownloadTaskInfo task = DownloadManager2.getInstance().getAutoDownloadTasks().get(updateBean.getPublishId());
                // Only finished automatic downloads are installed here; updates not yet downloaded
                // are left for the update screen.
                if(task != null && task.isAutoDownload() && task.isCompleted()) {
                    DownloadStatReporter.reportDownloadEvent("10015", "91_7_7_2_0", task);
                    NotifyStatHelper.logNotifyStatWithParam(
                            "10015",
                            "91_7_7_2_0", message, task.getPackageName());
                    AppInstallHelper.installDelayed(context, task);
                }
            }
        }
        AppUpdateActivity.start(context);
    }

    public final void handleUpdateClick(MessageModel message){
        if(message != null){
            NotifyStatHelper.logNotifyStatWithParam(
                    "10001",
                    "20_1_0_(C)_2".replace("(C)", "1"), message, null);
        }else{
            StatisticsManager.getInstance().logEvent(
                    "10001",
                    "20_1_0_(C)_2".replace("(C)", "1"),"",null);
        }
        // Unlike a body click, an update click also starts downloads: completed auto-downloads are
        // installed, and every other entry goes to the proxy downloader.
        if (PermissionHelper.checkPermissions(NineAppsApplication.getContext(), PermissionHelper.storagePermissions)) {
            for (Map.Entry<String, AppUpdateBean> entry : UpdateManager.getInstance().getUpdateApps().entrySet()) {
                AppUpdateBean updateBean = entry.getValue();
                if (updateBean == null) continue;
                DownloadTaskInfo task = DownloadManager2.getInstance().getAutoDownloadTasks().get(updateBean.getPublishId());
                if (task != null && task.isAutoDownload() && task.isCompleted()) {
                    AppInstallHelper.installDelayed(context, task);
                    NotifyStatHelper.logNotifyStatWithParam(
                            "10001",
                            "91_7_7_2_0", message, task.getPackageName());
                } else {
                    AppDetails appDetails = AppUpdateBean.getAppDetailsByUpdateBean(context, updateBean);
                    String statPage = "20_1_0_(C)_3".replace("(C)", "1");
                    // The mode argument is 1 for an incremental update and 0 for a full one; the
                    // tag here becomes "20_1_0_1_3".
                    GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, updateBean.isIncrementUpdate() ? 1 : 0, "NotifyAppAllHandler", statPage, "10015");
                    if(message != null){
                        NotifyStatHelper.logNotifyStatWithParam("10015", statPage, message, appDetails.getPackageName());
                    }else{
                        // With no message the download event is logged by the update bean's
                        // package name instead.
                        StatisticsManager.getInstance().logDownloadEvent("10015", updateBean.getPackageName(), statPage, "");
                    }
                    DownloadStatReporter.reportAppDetailsDownload("10015", statPage, appDetails);
                }
            }
        }
        AppUpdateActivity.start(context);
    }
}
