/*
 * Builds and posts an app-promotion notification from a MessageModel's extras. triggerNotify fills
 * in the title and summary right away. A coroutine then loads the icon and banner bitmaps on the
 * IO dispatcher and picks the button icon. After that, attachIntents creates two broadcast
 * PendingIntents aimed at NotificationReceiver, builds the RemoteViews, sends the notification and
 * logs a stat if sending succeeds. One NotificationData object carries everything along this
 * chain, including the drawable id, which is stored in its visibility field.
 */
package com.mobile.indiapp.message.notification.style

import android.app.PendingIntent
import android.content.Intent
import android.text.format.DateFormat
import android.view.View
import android.widget.RemoteViews
import androidx.lifecycle.extensions.R
import com.bumptech.glide.Glide
import com.mobile.indiapp.bean.AppUpdateBean
import com.mobile.indiapp.common.NineAppsApplication
import app.download.manager.DownloadManager2
import com.mobile.indiapp.message.bean.MessageModel
import app.log.MessageLogger
import app.notify.NotifyManagerWrapper
import app.notify.model.NotificationData
import app.notify.model.NotificationViews
import app.notify.style.NotifyStyle
import app.message.helper.MessageHelper
import app.message.helper.PackageUtils
import com.mobile.indiapp.receiver.NotificationReceiver
import app.stat2.NotifyStatHelper
import app.update.UpdateManager
import app.util2.SystemUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotifyAppStyle : NotifyStyle {
    override fun triggerNotify(message: MessageModel) {
        MessageLogger.verbose("NotifyAppStyle.triggerNotify [message:%s]", message)
        val data = NotificationData()
        data.id = message.id
        data.title = message.getExtraValue("title")
        data.content = message.getExtraValue("summary")
        // attachIntents runs after withContext returns, so it waits for both bitmap loads and runs
        // back on the launch dispatcher rather than IO.
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                val leftIconUrl = message.getExtraValue("pictureUrl")
                // submit() starts the load without blocking, so both image requests run at the
                // same time before either get() waits.
                val contentIcon = Glide.with(NineAppsApplication.getInstance()).asBitmap().load(leftIconUrl).submit()
                // The default drawable is ic_notify_app, and resolveIcon may swap it for the
                // install or update icon.
                data.visibility = resolveIcon(message, R.drawable.ic_notify_app)
                val bigPictureUrl = message.getExtraValue("bigPicUrl")
                val bigImage = Glide.with(NineAppsApplication.getInstance()).asBitmap().load(bigPictureUrl).submit()
                // If a load fails, the exception is swallowed and largeIcon stays unset, so the
                // small view skips its icon.
                try {
                    data.largeIcon = contentIcon.get()
                } catch (e: Exception) {
                }
                try {
                    // If the banner load fails, bigPicture stays unset and the notification is
                    // still sent.
                    data.bigPicture = bigImage.get()
                } catch (e: java.lang.Exception) {
                }
            }
            attachIntents(data, message)
        }
    }

    /**
     * The application instance is the context for the intents, the package checks and the
     * RemoteViews package name.
     */
    private val mContext = NineAppsApplication.getInstance()

    private fun attachIntents(data: NotificationData, message: MessageModel) {
        val packageName = message.getExtraValue("targetContent")

        val contentIntent = Intent("action.notification.app.content")
        contentIntent.setClass(mContext, NotificationReceiver::class.java)
        contentIntent.putExtra(MessageModel::class.java.name, message)

        // Both PendingIntents use message.id as their request code but different actions, so they
        // stay separate. FLAG_UPDATE_CURRENT lets a later message with the same id replace the
        // extras.
        val contentPendingItent = PendingIntent.getBroadcast(
                mContext,
                message.id,
                contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
        data.contentIntent = contentPendingItent

        val downloadIntent = Intent("action.notification.app.download")
        downloadIntent.setClass(mContext, NotificationReceiver::class.java)
        downloadIntent.putExtra(MessageModel::class.java.name, message)

        // This intent is attached only to the button in the small view, and only when the package
        // is not installed.
        val downloadPendingItent =
                PendingIntent.getBroadcast(mContext, message.id, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        data.smallViewIntent = downloadPendingItent

        // The install check uses targetContent as the package name and decides whether the button
        // is shown.
        val isInstalled = PackageUtils.isPackageInstalled(mContext, packageName)
        val views = buildRemoteViews(data, isInstalled)
        if (NotifyManagerWrapper.getInstance().sendNotification(data, views)) {
            MessageLogger.verbose("NotifyAppStyle.triggerNotify [success, id:%d]", message.getId())
            // After the replacement the stat parameter is "21_0_0_1_0". The stat is logged only
            // when sendNotification reports success.
            NotifyStatHelper.logNotifyStatWithParam("10010",
                    "21_0_0_(C)_0".replace(
                            "(C)",
                            "1"
                    ), message, null)
        }
    }

    private fun buildRemoteViews(data: NotificationData, isInstalled: Boolean): NotificationViews {
        val views = NotificationViews()
        val smallView = RemoteViews(mContext.packageName, R.layout.notification_notify_app_2)
        smallView.setTextViewText(R.id.title, data.title)
        smallView.setTextViewText(R.id.summary, data.content)
        data.largeIcon?.let { smallView.setImageViewBitmap(R.id.icon, it) }

        // The image is the drawable id that resolveIcon chose earlier.
        smallView.setImageViewResource(R.id.btn_notify_icon, data.visibility)
        if (isInstalled) {
            smallView.setViewVisibility(R.id.btn_notify_icon, View.GONE)
        } else {
            smallView.setViewVisibility(R.id.btn_notify_icon, View.VISIBLE)
            smallView.setOnClickPendingIntent(R.id.btn_notify_icon, data.smallViewIntent)
        }
        views.smallView = smallView

        // The expanded view is built only on Jelly Bean or later and only when a banner bitmap is
        // present; otherwise only the small view is set.
        if (SystemUtils.isJellyBeanOrLater()) {
            if (data.hasBigPicture()) {
                val largeView = RemoteViews(
                        mContext.packageName,
                        R.layout.notification_notify_app
                )
                largeView.setTextViewText(R.id.title, data.title)
                largeView.setTextViewText(R.id.summary, data.content)
                largeView.setImageViewBitmap(R.id.icon, data.largeIcon)
                largeView.setImageViewBitmap(R.id.banner_picture, data.bigPicture)
                // The time field shows the current date as year-month-day at build time.
                val date = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis())
                largeView.setTextViewText(R.id.time, date)
                views.largeView = largeView
            }
        }
        return views
    }

    // Picks the button icon from the app's download task and update state.
    private fun resolveIcon(message: MessageModel, visibility: Int): Int {
        // Precedence: an existing task in state 5 switches to the install icon when the app is
        // missing or has a pending update. Any other existing task keeps the passed default. With
        // no task, an installed app with a pending update gets the update icon.
        var resId = visibility
        val appDetails = MessageHelper.toAppDetails(message)
        val task = DownloadManager2.getInstance().findTask(appDetails.getPublishId())
        val updateApps = UpdateManager.getInstance().updateApps
        // The lookup key is the package name, and a null result means no pending update is
        // recorded for it.
        val updateFromApp: AppUpdateBean? = updateApps[appDetails.packageName]
        if (task != null) {
            if (5 == task.getState()) {
                if (!PackageUtils.isPackageInstalled(
                                mContext,
                                appDetails.packageName
                        ) || updateFromApp != null) {
                    resId = R.drawable.ic_notify_install
                }
            }
        } else if (PackageUtils.isPackageInstalled(mContext, appDetails.packageName)) {
            if (updateFromApp != null) {
                resId = R.drawable.ic_notify_update
            }
        }
        return resId
    }
}
