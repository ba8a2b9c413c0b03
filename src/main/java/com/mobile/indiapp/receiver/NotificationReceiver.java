/*
 * Handles clicks and dismissals from the app's notifications, choosing a branch by the intent's
 * action string. The branches: remove a tracked notification, install a downloaded file, open the
 * download manager, open the album screen, open the cleaner, or hand the intent to
 * NotifyMessageManager when it accepts the action. The whole dispatch sits in one try block. Any
 * exception, including one from a null action, is printed and the broadcast ends quietly.
 */
package com.mobile.indiapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.album.local.AlbumStatusManager;
import app.album.local.UserProfileStore;
import app.stat2.StatisticsManager;
import app.stat.report.DownloadStatReporter;
import app.util2.AppInstallHelper;
import app.util2.FileUtils2;
import app.update.NotificationHelper;
import app.notify.NotifyManagerWrapper;
import app.message.manager.NotifyMessageManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.CleanerActivity;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.biz.album.activity.AlbumCommonActivity;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance();
        String action = intent.getAction();
        try {
            if (action.equals("ACTION_DELETE_NOTIFICATION_NEW")) {
                // 0 is the default when the extra is absent, so an id of 0 means no id and nothing
                // is removed.
                int key = intent.getIntExtra("notificationId", 0);
                if (key != 0) {
                    notificationHelper.getNotifications().remove(key);
                }
            } else if (action.equals("ACTION_INSTALL_CLICK_NOTIFICATION_NEW")) {
                // 折叠状态栏
                NotifyManagerWrapper.collapseStatusBar();
                // The task arrives as a Parcelable extra keyed by the class's simple name, so the
                // sender must use the same key.
                DownloadTaskInfo downloadTaskInfo = intent.
                        getParcelableExtra(DownloadTaskInfo.class.getSimpleName());
                // Installs only when the task is present and its local file still exists.
                // Otherwise a short toast reports that the file is missing.
                if (downloadTaskInfo != null && FileUtils2.fileExists(downloadTaskInfo.getLocalPath())) {
                    //有效
                    AppInstallHelper.installDownloadedTask(context, downloadTaskInfo);
                } else {
                    //无效
                    Toast.makeText(context,
                            context.getResources().getString(R.string.download_play_file_not_exists),
                            Toast.LENGTH_SHORT).show();
                }
                // Sent after either outcome, so the count reflects clicks rather than successful
                // installs.
                StatisticsManager.getInstance().onEventWithExtra("10001",
                        "24_0_0_0_1", "");
            } else if (action.equals("ACTION_REFRESHDOWNLOAD_CLICK_NOTIFICATION_NEW")) {
                DownloadManagerActivity.start(context);
            }else if (action.equals("ACTION_ALBUM_CLICK_NOTIFICATION")){
                UserProfileStore userProfileStore = UserProfileStore.getInstance();
                // Without a stored profile the album screen does not open. The lines after this if
                // still cancel the notification and clear the pending message.
                if(userProfileStore.hasProfile(context)){
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_type", AlbumCommonActivity.TYPE_NOTIFICATION);
                    AlbumCommonActivity.start(context, bundle);
                    NotificationHelper.collapseStatusBar(context);
                }

                notificationHelper.cancelNotification(13254);
                AlbumStatusManager.getInstance().dismissPendingMsg();
            } else if ("ACTION_CLEAN_DISK_NOTIFICATION".equals(action)) {
                // 状态栏点击事件
                StatisticsManager.getInstance().onEvent("10001",
                        "199_3_6_2_1");
                // 折叠状态栏
                NotifyManagerWrapper.collapseStatusBar();
                // Starts the cleaner with a source value taken from CleanerActivity.
                CleanerActivity.startWithSource(context, CleanerActivity.sourceTypeTwo);
                //data.CLEANER_NOTI.clicked 通知栏-一键清理 点击
                DownloadStatReporter.noopThreeStrings("CLEANER_NOTI", "clicked", "1");

            } else if (NotifyMessageManager.getInstance().canHandle(action)) {
                // This branch is checked last, so the fixed action strings above take precedence
                // over any action NotifyMessageManager also accepts.
                NotifyMessageManager.getInstance().dispatchIntent(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
