/*
 * Starts a download for an app, or installs the app if a finished download already exists.
 * startDownload first looks up any existing task by the app's publish id. If that task is
 * complete, matches the app's version and still has its file, the file is handed to the installer.
 * A completed, non-automatic task whose file is gone is removed, and no new download starts on
 * that call. In every other case a new task is built with tracking parameters and source tags,
 * started, and the click is reported.
 */
package app.ui.widget;

import android.text.TextUtils;

import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import com.mobile.indiapp.utils.StringUtils;
import app.stat.report.DownloadStatReporter;
import app.update.DownloadController;
import app.util2.AppInstallHelper;
import app.util2.FileUtils2;
import app.util2.PrefsStore;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

/**
 * 下载工具类
 */

public class AppDownloadHelper {

    public static void startDownload(AppDetails app, String fromF, String fromLogType) {
        DownloadTaskInfo taskInfo = DownloadManager2.getInstance().findTask(app.getPublishId());
        if (taskInfo != null && taskInfo.isCompleted()) {
            if (taskInfo.getVersionCode() == StringUtils.parseIntSafe(app.getVersionCode()) && FileUtils2.fileExists(taskInfo.getLocalPath())) {
                AppInstallHelper.installDownloadedTask(NineAppsApplication.getContext(), taskInfo);
                // For tasks that were downloaded automatically, app prefs record that a silent
                // install has started and store the running app's version code.
                if (taskInfo.isAutoDownload()) {
                    PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getContext(), "key_silent_install_start", true);
                    PrefsStore.putLongInAppPrefs(NineAppsApplication.getContext(), "key_last_version_code", NineAppsApplication.getVersionCode());
                }
                return;
            } else if (!FileUtils2.fileExists(taskInfo.getLocalPath()) && !taskInfo.isAutoDownload()) {
                DownloadManager2.getInstance().removeTask(taskInfo);
                return;
            }
        }

        if (taskInfo != null && taskInfo.isAutoDownload()) {
            DownloadController.getInstance().updateTask(app.getPublishId(), true);
        }

        // The download address is rewritten only when an APK URL is present. Otherwise the address
        // already on the app is left as it is.
        if (!TextUtils.isEmpty(app.getApkDownloadUrl())) {
            app.setDownloadAddress(DownloadTaskHelper.appendTrackingParams(app.getApkDownloadUrl(), "11_0_0_1_0"));
        }
        taskInfo = DownloadTaskHelper.buildTask(0, app, 2);
        taskInfo.setFromF(fromF);
        taskInfo.setFromLogtype(fromLogType);
        DownloadController.getInstance().startTask(taskInfo);
        DownloadStatReporter.reportClickDownloadTask(taskInfo);
    }
}
