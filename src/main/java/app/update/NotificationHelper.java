/*
 * Builds and posts status-bar notifications for download progress, install prompts, album updates
 * and junk cleaning, all on one channel. Each posted notification is also kept in a SparseArray
 * under its id, so cancelNotification can cancel only the ones recorded there. The ids are 9999
 * for downloads, the package name's hash code for installs, 13254 for the album and 12354 for
 * junk. Clicks and deletions are sent as broadcasts identified by action strings, and each delete
 * intent carries the notification id. Icons from URLs are loaded by Glide on the main handler into
 * a NotificationTarget, which updates the notification after it has been posted.
 */
package app.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.RemoteViews;

import app.album.local.UserProfileStore;
import app.download.manager.DownloadManager2;
import app.stat2.StatisticsManager;
import app.util2.BitmapUtils;
import app.util2.DisplayUtil;
import app.util2.SystemUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.lang.reflect.Method;

/**
 * 通知栏辅助类
 */
@SuppressLint("NewApi")
public class NotificationHelper {

    public static NotificationHelper sInstance;
    //全部通知栏消息Map
    public SparseArray<Notification> notifications = new SparseArray<Notification>();
    /**
     * Fetched once in the constructor. Each notify call checks it for null before use.
     */
    public NotificationManager manager;
    /**
     * Every notification from this class uses this channel id, built from the app name plus
     * "_install".
     */
    public String channelId;
    public CharSequence channelName;
    public String channelDescription;

    public NotificationHelper() {
        manager = (NotificationManager) NineAppsApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        channelId = NineAppsApplication.getInstance().getString(R.string.app_name) + "_install";
        channelName = NineAppsApplication.getInstance().getString(R.string.app_name);
        channelDescription = NineAppsApplication.getInstance().getString(R.string.app_name);
        // Notification channels exist only from Android O, so on older versions the channel id is
        // ignored and no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance lets the notifications appear without making a sound. The lights and
            // vibration settings below are stored on the channel.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(false);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * 获取单例对象
     */
    public static NotificationHelper getInstance() {
        if (null == sInstance) {
            synchronized (NotificationHelper.class) {
                if (null == sInstance) {
                    sInstance = new NotificationHelper();
                }
            }
        }
        return sInstance;
    }

    public static int getAccentColor() {
        // Parses the same fixed hex string on every call and returns it as the accent color for
        // all builders.
        int accentColorCode = Color.parseColor("#dd061c");
        return accentColorCode;
    }

    public static int getSmallIcon() {
        int iconRes;
        // From Lollipop on, small icons are drawn as a flat silhouette, which is why a separate
        // drawable is picked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconRes = R.drawable.ic_small_place_holder;
        } else {
            iconRes = R.drawable.ic_notification;
        }
        return iconRes;
    }

    public SparseArray<Notification> getNotifications() {
        // Returns the live array, so changes made by the caller affect later cancelNotification
        // calls.
        return notifications;
    }

    /**
     * 通知栏中显示下载任务,notificationId=9999
     */
    public void showDownloadNotification() {
        String title = NineAppsApplication.getInstance().getResources().getString(R.string.notification_download);
        String content = null;


        androidx.collection.SimpleArrayMap downloadList = DownloadManager2.getInstance().getNonSilentTasks();
        int completeCount = 0;
        int downloadCount = 0;
        // Only non-silent tasks are counted. isCompleted is tested first, so a task is counted at
        // most once, and tasks that are in neither state are ignored.
        for (int i = 0; i < downloadList.size(); i++) {
            DownloadTaskInfo downloadInfo = (DownloadTaskInfo) downloadList.valueAt(i);
            if (null == downloadInfo) continue;
            if (downloadInfo.isCompleted()) {
                completeCount++;
            } else if (downloadInfo.isDownloading()) {
                downloadCount++;
            }
        }

        if (completeCount <= 0 && downloadCount <= 0) {
            // With nothing running or finished, the notification is removed, but only if it was
            // recorded in the map.
            cancelNotification(9999);
        } else {
            content = NineAppsApplication.getInstance().getString(R.string.notification_download_content);
            // The resource's "aa" and "bb" markers are replaced by the counts. Example: 2 running
            // and 1 finished gives "2" in place of "aa" and "1" in place of "bb".
            content = content.replace("aa", downloadCount + "");

            content = content.replace("bb", completeCount + "");
            Intent downloadIntent = new Intent("ACTION_REFRESHDOWNLOAD_CLICK_NOTIFICATION_NEW");
            PendingIntent downloadPendingIntent = PendingIntent.getBroadcast(NineAppsApplication.getInstance(), 0, downloadIntent, PendingIntent
                    .FLAG_UPDATE_CURRENT);

            Intent deleteIntent = new Intent("ACTION_DELETE_NOTIFICATION_NEW");
            deleteIntent.putExtra("notificationId", 9999);
            // Its request code of 9999 keeps this delete intent separate from the one on the
            // install notification. FLAG_UPDATE_CURRENT refreshes its extras on each post.
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(NineAppsApplication.getInstance(),
                    9999, deleteIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(NineAppsApplication.getInstance(), channelId)
                    .setSmallIcon(getSmallIcon())
                    .setColor(getAccentColor())
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(downloadPendingIntent)
                    .setDeleteIntent(deletePendingIntent);
            // While any download is running the notification is ongoing, so it cannot be swiped
            // away. Once none are running it can be dismissed and auto-cancels when tapped.
            if (downloadCount == 0) {
                builder.setOngoing(false);
                builder.setAutoCancel(true);
            } else {
                builder.setOngoing(true);
                builder.setAutoCancel(false);
            }
            try {
                Notification notification = builder.build();

                if (null != manager) {
                    // The map entry is written only after notify returns, so a failed build or
                    // notify leaves the map unchanged.
                    manager.notify(9999, notification);
                    notifications.put(9999, notification);

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 取消notificationId对应的消息
     *
     * @param notificationId
     */
    public void cancelNotification(int notificationId) {
        // Cancels only ids found in the map and then removes them. An id that was never recorded
        // is not cancelled.
        Notification notification = notifications.get(notificationId);
        if (null != notification) {
            manager.cancel(notificationId);
            notifications.remove(notificationId);
        }

    }

    /**
     * 安装通知
     *
     * @param downloadTask 下载任务信息
     * @param iconRes      图标资源ID
     */
    public void showInstallNotification(final DownloadTaskInfo downloadTask, final int iconRes, String message) {
        final int notifyId;
        //判断包名是否为空，防止HashCode异常
        if (!TextUtils.isEmpty(downloadTask.getPackageName())) {
            // The package name's hash code is both the notification id and the request code, so a
            // new prompt for the same package replaces the old one. Two packages with equal hash
            // codes would share a slot.
            notifyId = downloadTask.getPackageName().hashCode();
        } else {
            // With a null or empty package name, no notification is posted.
            return;
        }

        //点击事件
        Intent clickIntent = new Intent("ACTION_INSTALL_CLICK_NOTIFICATION_NEW");
        clickIntent.putExtra("packageName", downloadTask.getPackageName());
        clickIntent.putExtra(DownloadTaskInfo.class.getSimpleName(), downloadTask);
        //实例化点击事件
        PendingIntent matrixClickIntent = PendingIntent.getBroadcast(NineAppsApplication.getInstance(), downloadTask
                .getPackageName().hashCode(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //删除事件
        Intent deleteIntent = new Intent("ACTION_DELETE_NOTIFICATION_NEW");
        deleteIntent.putExtra("notificationId", downloadTask.getPackageName().hashCode());
        // The click and delete intents share a request code, but their actions differ, so they
        // remain separate PendingIntents.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(NineAppsApplication.getInstance(), downloadTask
                        .getPackageName().hashCode(), deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //bigContent View
        RemoteViews bigContentViews = new RemoteViews(NineAppsApplication.getInstance().getPackageName(), R
                .layout.notification_ignore_install_big_content_view);
        bigContentViews.setTextViewText(R.id.title, downloadTask.getShowName());
        bigContentViews.setTextViewText(R.id.tv_description, message);
        bigContentViews.setImageViewResource(R.id.icon, iconRes);
        // A tap on the ll_ignore area sends the same broadcast as a tap on the notification body.
        bigContentViews.setOnClickPendingIntent(R.id.ll_ignore, matrixClickIntent);

        try {
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(NineAppsApplication.getInstance(), channelId)
                    .setColor(getAccentColor())
                    .setSmallIcon(iconRes)
                    .setContentTitle(downloadTask.getShowName())
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setPriority(androidx.core.app.NotificationCompat.PRIORITY_DEFAULT)
                    .setDeleteIntent(deletePendingIntent)
                    .setContentIntent(matrixClickIntent)
                    ;
            final Notification notification = builder.build();
            // The custom layout replaces the collapsed view after build. The image calls below
            // target this view through notification.contentView.
            notification.contentView = bigContentViews;

            // An installed package supplies its icon right away. Otherwise, if there is an icon
            // URL, Glide loads it later. With neither, the iconRes set earlier stays.
            PackageInfo packageInfo = PackageManagerHelper.getInstance().getPackageInfo(downloadTask.getPackageName());
            if (packageInfo != null) {
                Drawable drawable = packageInfo.applicationInfo.loadIcon(NineAppsApplication.getInstance().getPackageManager());
                if (drawable != null) {
                    notification.contentView.setImageViewBitmap(R.id.icon, BitmapUtils.drawableToBitmap
                            (drawable));
                }
            } else if (downloadTask.getIconUrl() != null) {
                // Runs on the main thread, as Glide requires for into(). The target posts the
                // notification again under notifyId once the bitmap, with 2dp rounded corners,
                // arrives.
                BaseApplication.postToMainHandler(new Runnable() {
                    @Override
                    public void run() {
                        com.bumptech.glide.request.target.NotificationTarget target = new com.bumptech.glide.request.target.NotificationTarget(NineAppsApplication
                                .getInstance(), R.id.icon, notification.contentView, notification,
                                notifyId);
                        com.bumptech.glide.Glide.with(NineAppsApplication.getInstance()).asBitmap()
                                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(DisplayUtil.dp2px(NineAppsApplication.getInstance(), 2.0F)))
                                        .centerCrop())
                                .load(downloadTask.getIconUrl()).into(target);
                    }
                });

            }
            // Below Jelly Bean the notification is still posted but not recorded, so
            // cancelNotification cannot remove it.
            if (SystemUtils.isJellyBeanOrLater()) {
                //加入Map
                notifications.put(notifyId, notification);
            }
            if (null != manager) {
                //发送出去
                manager.notify(notifyId, notification);
            }

        } catch (Throwable e) {
            e.printStackTrace();

        }

    }

    /**
     * Collapses the notification shade by reflection on the hidden StatusBarManager class. The
     * method is collapse up to API 16 and collapsePanels after that. Any failure is caught and
     * printed.
     */
    public static void collapseStatusBar(Context context) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            if (statusBarService != null) {
                Method collapse;
                if (currentapiVersion <= Build.VERSION_CODES.JELLY_BEAN) {
                    collapse = statusbarManager.getMethod("collapse");
                } else {
                    collapse = statusbarManager.getMethod("collapsePanels");
                }
                collapse.setAccessible(true);
                collapse.invoke(statusBarService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 相册安装更新通知
     */
    public void showAlbumNotification(int uninstallCount, int updateCount) {
        // Nothing is posted when both counts are zero or negative.
        if (uninstallCount > 0 || updateCount > 0) {
            Intent clickIntent = new Intent("ACTION_ALBUM_CLICK_NOTIFICATION");
            PendingIntent matrixClickIntent = PendingIntent.getBroadcast(NineAppsApplication.getInstance(), 0,
                    clickIntent, 0);
            Intent deleteIntent = new Intent("ACTION_DELETE_NOTIFICATION_NEW");
            // The id in the extra matches the 13254 used for notify, so the delete receiver gets
            // this notification's id.
            deleteIntent.putExtra("notificationId", 13254);

            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(NineAppsApplication.getInstance(),
                    10000, deleteIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            final String notificationTitle;

            // An uninstall count takes precedence. Example: uninstall 0 and update 3 uses the
            // second title with 3. Uninstall 2 and update 5 uses the first title with 2.
            if (uninstallCount > 0) {
                notificationTitle = String.format(NineAppsApplication.getInstance().getResources().getString(R
                        .string.album_notification_info_title1), uninstallCount);
            } else {
                notificationTitle = String.format(NineAppsApplication.getInstance().getResources().getString(R
                        .string.album_notification_info_title2), updateCount);

            }

            final String subTitle = NineAppsApplication.getInstance().getResources().getString(R.string
                    .album_notification_info_sub_title);
            RemoteViews bigContentViews = new RemoteViews(NineAppsApplication.getInstance().getPackageName(),
                    R.layout.notification_notification_helper);
            bigContentViews.setTextViewText(R.id.title, notificationTitle);
            bigContentViews.setTextViewText(R.id.tv_description, subTitle);
            bigContentViews.setOnClickPendingIntent(R.id.ll_ignore, matrixClickIntent);
            try {
                androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(NineAppsApplication
                        .getInstance(), channelId)
                        .setSmallIcon(getSmallIcon())
                        .setColor(getAccentColor())
                        .setContentTitle(notificationTitle)
                        .setContentText(subTitle)
                        .setAutoCancel(true)
                        .setPriority(androidx.core.app.NotificationCompat.PRIORITY_DEFAULT)
                        .setDeleteIntent(deletePendingIntent)
                        .setContentIntent(matrixClickIntent)
                        ;
                final Notification notification = builder.build();

                notification.contentView = bigContentViews;
                final UserProfile profile = UserProfileStore.getInstance().getProfile(NineAppsApplication
                        .getInstance());
                // Only a profile with an avatar URL triggers the load. Glide shows the album
                // placeholder, then the circle-cropped avatar, and then notifies id 13254 again.
                if (null != profile && !TextUtils.isEmpty(profile.getAvatarUrl())) {
                    BaseApplication.postToMainHandler(new Runnable() {
                        @Override
                        public void run() {
                            com.bumptech.glide.request.target.NotificationTarget target = new com.bumptech.glide.request.target.NotificationTarget(NineAppsApplication
                                    .getInstance(), R.id.icon, notification.contentView, notification,
                                    13254);
                            com.bumptech.glide.Glide.with(NineAppsApplication.getInstance())
                                    .asBitmap()
                                    .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.notification_album).circleCrop())
                                    .load(profile.getAvatarUrl())
                                    .into(target);
                        }
                    });
                }
                // As with the install notification, the map is filled only on Jelly Bean and
                // later.
                if (SystemUtils.isJellyBeanOrLater()) {
                    //加入Map
                    notifications.put(13254,
                            notification);
                }
                if (null != manager) {
                    //发送出去
                    manager.notify(13254,
                            notification);

                }

            } catch (Throwable e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * 垃圾文件清理通知
     */
    public void showJunkNotification(String number, String unit) {
        Context context = NineAppsApplication.getInstance();
        //点击事件
        Intent clickIntent = new Intent("ACTION_CLEAN_DISK_NOTIFICATION");

        PendingIntent matrixClickIntent = PendingIntent.getBroadcast(context, 0,
                clickIntent, 0);

        //删除事件
        Intent deleteIntent = new Intent("ACTION_DELETE_NOTIFICATION_NEW");
        deleteIntent.putExtra("notificationId", 12354);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context,
                10000, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The formatted title is rendered through Html.fromHtml in the custom view but passed as a
        // plain string for the builder's content title.
        String title = String.format(
                context.getResources().getString(R.string.found_junk_files),
                number, unit);

        RemoteViews bigContentViews = new RemoteViews(context
                .getPackageName(), R.layout.remote_view_junk_notification);
        bigContentViews.setTextViewText(R.id.title, Html.fromHtml(title));
        bigContentViews.setOnClickPendingIntent(R.id.ll_ignore, matrixClickIntent);
        // The event is tracked before the notification is built, so it is recorded even if posting
        // later fails.
        StatisticsManager.getInstance().trackSimpleEvent("10010", "199_3_6_2_0");

        //初始化notification
        try {
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(getSmallIcon())
                    .setColor(getAccentColor())
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setPriority(androidx.core.app.NotificationCompat.PRIORITY_DEFAULT)
                    .setDeleteIntent(deletePendingIntent)
                    .setContentIntent(matrixClickIntent)
                    ;
            final Notification notification = builder.build();

            notification.contentView = bigContentViews;
            // This is recorded under the fixed id 12354, so a later junk notification replaces
            // both the posted notification and the map entry.
            if (SystemUtils.isJellyBeanOrLater()) {
                //加入Map
                notifications.put(12354,
                        notification);
            }
            if (null != manager) {
                //发送出去
                manager.notify(12354,
                        notification);

            }

        } catch (Throwable e) {
            e.printStackTrace();

        }

    }
}
