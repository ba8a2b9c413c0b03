/*
 * Builds and posts the single summary notification for all pending app updates. buildSummary reads
 * the update list and merges up to six icons into one bitmap. It also sums bytes saved by
 * incremental updates and counts finished auto-downloads, then picks the title from those figures.
 * buildData wraps the summary into NotificationData with id 10000 and three broadcast
 * PendingIntents to NotificationReceiver that carry the message. buildViews turns that into
 * RemoteViews, and triggerNotify chains the three and records a stat and the show time after a
 * successful send.
 */
package app.notify.style;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import com.gamefun.apk2v.R;

import app.core2.AppPrefKeys;
import app.download.manager.DownloadManager2;
import app.log.MessageLogger;
import app.message.helper.MessageDispatcher;
import app.notify.NotifyManagerWrapper;
import app.notify.model.NotificationData;
import app.notify.model.NotificationViews;
import app.stat2.NotifyStatHelper;
import app.storage.prefs.ArchiveIconUtils;
import app.update.UpdateManager;
import app.util2.BitmapUtils;
import app.util2.DisplayUtil;
import app.util2.FileUtils2;
import app.util2.PrefsStore;
import app.util2.SystemUtils;

import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.receiver.NotificationReceiver;

import java.util.ArrayList;
import java.util.List;

public class NotifyUpdateAllStyle implements NotifyStyle {
    /**
     * Application context captured at construction and passed to the static builders.
     */
    public Context context = NineAppsApplication.getContext();

    @Override
    public void triggerNotify(MessageModel message) {
        MessageLogger.verbose("NotifyUpdateAllStyle.triggerNotify [message:%s]", message);
        NotificationData data = buildData(context, message);
        NotificationViews views = buildViews(context, data);

        // sendNotification receives whatever buildData and buildViews returned, including null
        // when there are no updates; the show stat and show time are recorded only when it reports
        // success.
        if (NotifyManagerWrapper.getInstance().sendNotification(data, views)) {
            // The logged id is the message's, not the notification id 10000.
            MessageLogger.verbose("NotifyUpdateAllStyle.triggerNotify [success, id:%d]", message.getId());

            NotifyStatHelper.logNotifyStatWithParam(
                    "10010",
                    "20_0_0_(C)_0".replace("(C)", "1"), message, null);

            // Stores the time of the last successful show under notifyUpdateAllShowTime.
            PrefsStore.putLongInAppPrefs(context, AppPrefKeys.notifyUpdateAllShowTime, System.currentTimeMillis());
        }
    }

    /**
     * Returns null when the update list is null or empty, which makes buildData and then
     * buildViews return null too.
     */
    public static MessageDispatcher.MessageStyle buildSummary(Context context) {
        List<AppUpdateBean> updates = UpdateManager.getInstance().getUpdateList();
        if(null == updates || updates.isEmpty()) {
            return null;
        }

        int count = updates.size();
        // Priority is the update count, later carried into NotificationData.updateCount.
        int priority = updates.size();
        MessageDispatcher.MessageStyle ms = new MessageDispatcher.MessageStyle();

        List<Bitmap> iconList = new ArrayList<>();
        Resources res = context.getResources();
        int iXd = res.getDimensionPixelSize(R.dimen.notification_iv_iconw);
        // Icons are square, both sides taken from the same dimension.
        int iYd = iXd;
        int i = 0;
        long OptimizeSize = 0;
        int doneCount=0;
        int doneSize=0;
        while (i < count) {
            try {
                AppUpdateBean update = updates.get(i);
                // Indices 0 to 5 are drawn, so at most six icons are merged.
                if (i <= 5) {
                    iconList.add(loadAppIcon(context, update, iXd, iYd));
                }
                if (update.isIncrementUpdate()) {
                    // Saved bytes: for a 10 MB full package with a 3 MB patch, 7 MB is added.
                    OptimizeSize += (update.getGzipOrFullSize() - update.getIncrementSize());
                }
                DownloadTaskInfo task = DownloadManager2.getInstance().getAutoDownloadTasks().get(update.getPublishId());
                // Finished automatic downloads are counted and their sizes summed for the title.
                if(task != null && task.isAutoDownload() && task.isCompleted()) {//auto download completed
                    doneCount++;
                    doneSize+=task.getDownloadSize();
                }
                i++;
            } catch (Exception e) {
                e.printStackTrace();
                // stop collecting at the first failing entry and summarize what was gathered
                break;
            }
        }
        int len = iconList.size();
        if (len > 0) {
            int wd = DisplayUtil.dp2px(context,6.0F);
            Bitmap[] iconArr = new Bitmap[len];

            iconList.toArray(iconArr);

            // Icons are merged with a 6 dp spacing argument into the single large icon.
            ms.bitmap = BitmapUtils.mergeBitmaps(len,wd,iconArr);
        }

        // A finished auto-download takes precedence and reports saved plus downloaded size, the
        // count and the done count; otherwise saved size with the count; otherwise the count
        // alone. Example: 3 updates, one saving 7 MB, none downloaded, gives
        // apps_get_new_version_increment with the formatted 7 MB and 3.
        if(doneSize>0){
            String updateSize = Formatter.formatFileSize(NineAppsApplication.getContext(), OptimizeSize+doneSize);
            ms.title = context.getResources()
                    .getString(R.string.message_wifi_update_tips, updateSize, count, doneCount);
        }else if (OptimizeSize > 0L) {
            String updateSize = Formatter.formatFileSize(NineAppsApplication.getContext(), OptimizeSize);
            ms.title = context.getResources().getString(R.string.apps_get_new_version_increment, updateSize, count);
        } else {
            ms.title = context.getResources().getString(R.string.apps_get_new_version, count);
        }
        ms.subtitle = context.getResources().getString(R.string.click_to_download);
        ms.priority=priority;

        return ms;

    }

    /**
     * Loads the icon of an update entry; for silent pre-downloads the icon is read from the downloaded archive.
     */
    public static Bitmap loadAppIcon(Context context,AppUpdateBean aub,int iXd,int iYd){
        // Any failure, such as asking PackageManager for the icon of a package that is not
        // installed, yields the scaled launcher icon.
        try {
            if (aub.isSilentPreDownload()) {
                DownloadTaskInfo task = DownloadManager2.getInstance().findTask(aub.getPublishId());
                // The archive is read only when the task finished and its file still exists;
                // otherwise the launcher icon is used.
                if(task!=null&&task.isCompleted() && FileUtils2.fileExists(task.getLocalPath())){
                    Bitmap appIcon=ArchiveIconUtils.getArchiveIcon(context,task.getLocalPath());
                    if(appIcon!=null){
                        return Bitmap.createScaledBitmap(appIcon,iXd,iYd,false);
                    }
                }
                return Bitmap.createScaledBitmap(BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_launcher)), iXd,iYd,
                        false);
            } else {
                PackageManager pm = context.getPackageManager();
                Drawable drawable = pm.getApplicationIcon(aub.getPackageName());
                return Bitmap.createScaledBitmap(BitmapUtils.drawableToBitmap(drawable),iXd,iYd,
                        false);
            }
        }catch(Exception e){
            return Bitmap.createScaledBitmap(BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_launcher)), iXd,iYd,
                    false);
        }
    }
    public static NotificationData buildData(Context context, MessageModel message) {
        NotificationData data = new NotificationData();

        // Fixed id shared with NotifyUpdateAllHandler, which cancels 10000 on every click, so all
        // three actions dismiss this one notification.
        data.id = 10000;

        MessageDispatcher.MessageStyle style = buildSummary(context);
        if(style == null) {
            return null;
        }

        data.updateCount = style.priority;
        // The title is parsed as HTML, so markup in the string resources becomes styled text.
        data.title = Html.fromHtml(style.title);
        data.content = style.subtitle;
        data.largeIcon = style.bitmap;

        Intent intent = new Intent("action.notification.appupdate.content");
        intent.setClass(context, NotificationReceiver.class);
        intent.putExtra(MessageModel.class.getName(), message);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so each
        // new post carries the latest message.
        data.contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent smallViewIntent = new Intent("action.notification.appupdate.smallview.update");
        smallViewIntent.setClass(context, NotificationReceiver.class);
        smallViewIntent.putExtra(MessageModel.class.getName(), message);

        // Small and large intents share request code 10000 but differ in action, which keeps them
        // distinct PendingIntents.
        data.smallViewIntent = PendingIntent.getBroadcast(context, 10000, smallViewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent largViewIntent = new Intent("action.notification.appupdate.largeview.update");
        largViewIntent.setClass(context, NotificationReceiver.class);
        largViewIntent.putExtra(MessageModel.class.getName(), message);

        data.largeViewIntent = PendingIntent.getBroadcast(context, 10000, largViewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return data;
    }

    /**
     * Returns null for null data; otherwise the small view is built, and only its update button
     * gets a click intent.
     */
    public static NotificationViews buildViews(Context context, NotificationData data) {
        if(data == null) {
            return null;
        }
        NotificationViews views = new NotificationViews();
        RemoteViews smallViews = new RemoteViews(context.getPackageName(),R.layout.notification_app_update);
        smallViews.setTextViewText(R.id.title,data.title);
        smallViews.setImageViewBitmap(R.id.iv_icon,data.largeIcon);
        smallViews.setOnClickPendingIntent(R.id.btn_update,data.smallViewIntent);
        views.smallView = smallViews;

        // The expanded layout adds the subtitle and wires the ll_update area; it is built only on
        // Jelly Bean or later.
        if(SystemUtils.isJellyBeanOrLater()) {
            RemoteViews largeViews = new RemoteViews(context.getPackageName(),R.layout.notification_app_update_large);
            largeViews.setTextViewText(R.id.title,data.title);
            largeViews.setTextViewText(R.id.subtitle,data.content);
            largeViews.setImageViewBitmap(R.id.iv_icon,data.largeIcon);
            largeViews.setOnClickPendingIntent(R.id.ll_update,data.largeViewIntent);
            views.largeView = largeViews;
        }

        return views;
    }

}
