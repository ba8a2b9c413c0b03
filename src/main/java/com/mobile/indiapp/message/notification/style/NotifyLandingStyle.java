/*
 * Builds a notification from a MessageModel and sends it through NotifyManagerWrapper. The id
 * comes from the message id, the title and ticker from the "title" extra, and the content from the
 * "summary" extra. A click sends a broadcast to NotificationReceiver that carries the whole
 * message under the MessageModel class name. The "10010" stat with this style's statParam is
 * logged only when sending reports success. Subclasses pass their own action and stat param
 * through the protected constructor.
 */
package com.mobile.indiapp.message.notification.style;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.log.MessageLogger;
import app.notify.NotifyManagerWrapper;
import app.notify.model.NotificationData;
import app.notify.style.NotifyStyle;
import app.stat2.NotifyStatHelper;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.receiver.NotificationReceiver;

/**
 * Plain notification with the message's "title" and "summary"; a click goes through
 * NotificationReceiver with the style's action ("action.notification.landing.content" here).
 */
public class NotifyLandingStyle implements NotifyStyle {
    public Context context = NineAppsApplication.getContext();
    private final String action;
    private final String statParam;

    public NotifyLandingStyle() {
        this("action.notification.landing.content", "88_0_0_1_0");
    }

    /**
     * Lets subclasses such as NotifyUpdateSoloStyle change the click action and the stat param
     * while keeping the same layout.
     */
    protected NotifyLandingStyle(String action, String statParam) {
        this.action = action;
        this.statParam = statParam;
    }

    @Override
    public void triggerNotify(MessageModel message) {
        MessageLogger.verbose(getClass().getSimpleName() + ".triggerNotify [message:%s]", message);
        NotificationData data = new NotificationData();
        data.id = message.getId();
        data.title = message.getExtraValue("title");
        data.tickerTitle = data.title;
        data.content = message.getExtraValue("summary");
        data.autoCancel = true;

        Intent intent = new Intent(action);
        intent.setClass(context, NotificationReceiver.class);
        intent.putExtra(MessageModel.class.getName(), message);
        // The message id is both the notification id and the request code, so each message gets
        // its own PendingIntent; FLAG_UPDATE_CURRENT swaps in the newest extras when a message id
        // is shown again.
        data.contentIntent = PendingIntent.getBroadcast(context, message.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (NotifyManagerWrapper.getInstance().sendNotification(data, null)) {
            NotifyStatHelper.logNotifyStatWithParam("10010", statParam, message, null);
        }
    }
}
