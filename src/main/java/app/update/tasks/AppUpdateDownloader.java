/*
 * Turns a click on an update-list entry into a download action and returns a code for the action
 * taken. It finds the existing download task by the entry's publish id, then starts, pauses,
 * resumes or installs depending on that task's state. Starting a download first reports the click
 * through UpdateStatsReporter and passes the returned source to the proxy downloader. Except when
 * a completed task is re-queued, the clicked package name is then stored in LatestPackageFinder
 * for later related-app lookups.
 */
package app.update.tasks;

import android.content.Context;
import android.widget.Toast;

import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.update.DownloadController;
import app.update.GpProxyDownloader;
import app.util2.AppInstallHelper;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

/**
 * 应用下载升级帮助类
 */
public class AppUpdateDownloader {

    /**
     * 处理升级列表点击事件
     * 
     * @return  - <tt>-1</tt> 非法参数或未处理
     * - <tt>1</tt> 开始任务
     * - <tt>2</tt> 暂停任务
     * - <tt>3</tt> 继续任务
     * - <tt>4</tt> 任务已删除
     * - <tt>5</tt> 安装已下载完成的任务
     */
    public static int handleUpdateClick(Context context, AppUpdateBean appUpdateBean, int btnType, int position) {
        int clickResult = -1;
        if (appUpdateBean == null) {
            return clickResult;
        }

        //查找任务
        DownloadTaskInfo taskInfo = findDownloadTask(appUpdateBean);

        //针对预下载任务未完成时单独处理
        if (taskInfo != null && taskInfo.isSilenceDownload() && !taskInfo.isCompleted()) {
            DownloadController.getInstance().stopTaskById(taskInfo.getUniqueId(), true);
            taskInfo = null;
        }

        if (taskInfo == null) {
            //### 开始下载任务
            AppDetails appDetails = AppUpdateBean.getAppDetailsByUpdateBean(context, appUpdateBean);
            String source = UpdateStatsReporter.reportUpdateClick(appUpdateBean, btnType, appDetails, position);
            // The second argument selects the download mode: 1 for an increment update, 0
            // otherwise. The other arguments are the same in both calls.
            if (appUpdateBean.isIncrementUpdate()) {
                GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, 1, "AppUpdate", source, "10015");
            } else {
                GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, 0, "AppUpdate", source, "10015");
            }
            clickResult = 1;
        } else if (taskInfo.isDownloading()) {
            DownloadController.getInstance().pauseTask(taskInfo);
            clickResult = 2;
        } else if (taskInfo.getState() == 3 || taskInfo.getState() == 6) {
            DownloadController.getInstance().resumeTask(taskInfo);
            clickResult = 3;
        } else if (taskInfo.isCompleted()) {
            // When enqueueTask returns true, a tip is shown and 4 is returned at once, which also
            // skips updating the cached package name.
            if (DownloadTaskHelper.enqueueTask(taskInfo)) {
                Toast.makeText(context, R.string.tools_app_update_file_deleted_tips, Toast.LENGTH_SHORT).show();
                return 4;
            }

            clickResult = 5;
            // Auto-downloaded tasks send two extra report events before installation.
            if (taskInfo.isAutoDownload()) {
                StatisticsManager.getInstance().reportEventBasic("10015", "91_7_7_2_0", taskInfo.getPackageName());
                DownloadStatReporter.reportClickDownloadWithTask("10015", "91_7_7_2_0", taskInfo);
            }
            AppInstallHelper.installDownloadedTask(context, taskInfo);
        }

        //更新缓存的应用包名
        LatestPackageFinder.setCachedPackageName(appUpdateBean.getPackageName());
        return clickResult;
    }

    /**
     * 查找任务
     */
    public static DownloadTaskInfo findDownloadTask(AppUpdateBean appUpdateBean) {
        if (appUpdateBean == null) {
            return null;
        }
        return DownloadManager2.getInstance().findTask(appUpdateBean.getPublishId());
    }
}
