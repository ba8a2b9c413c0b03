/*
 * Builds the "update all" notification from the application context and hands it to the
 * notification manager. When the send succeeds, it stores the current time in app preferences.
 * MessageStyle is a plain holder for display fields (image, texts, visibility, layout type and
 * priority), and its defaults are set inline.
 */
package app.message.helper;

import android.content.Context;
import android.graphics.Bitmap;

import app.core2.AppPrefKeys;
import app.notify.NotifyManagerWrapper;
import app.notify.model.NotificationData;
import app.notify.model.NotificationViews;
import app.notify.style.NotifyUpdateAllStyle;
import app.util2.PrefsStore;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;

public class MessageDispatcher
{

    public static class MessageStyle
    {
        public Bitmap bitmap = null;
        public String title = null;
        public String subtitle = null;
        public boolean visible = true;
        public int layoutType = 0;
        public int priority = 0;
    }

    public static boolean showNextMessage() {

        boolean showed = false;

        Context context = NineAppsApplication.getInstance();

        MessageModel msg = null;
        // The message argument here is always null, so buildData gets no message to read from.
        NotificationData data = NotifyUpdateAllStyle.buildData(context, msg);
        NotificationViews views = NotifyUpdateAllStyle.buildViews(context, data);
        // The time is stored only when sendNotification reports success, so a failed send leaves
        // the stored time unchanged.
        if (NotifyManagerWrapper.getInstance().sendNotification(data, views))
        {
            showed = true;
            PrefsStore.putLongInAppPrefs(context, AppPrefKeys.notifyUpdateAllShowTime, System.currentTimeMillis());
        }


        return showed;
    }

}
