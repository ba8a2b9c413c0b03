/*
 * On creation this service puts itself in the foreground with notification id 1220, then
 * immediately asks to stop; onDestroy removes the foreground notification. buildNotification
 * assembles the notification through Notification.Builder by reflection. It sets the small icon
 * from NotificationHelper, an empty ticker, minimum priority, a "when" of 0 and auto-cancel, plus
 * a channel on API 26 and later. Any failure is logged, returns null and leaves the service out of
 * the foreground.
 */
package com.mobile.indiapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;

import app.notify.NotifyManagerWrapper;
import app.update.NotificationHelper;
import app.util2.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class EcmoService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static final String TAG = EcmoService.class.getSimpleName();
    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(this);
        // stopSelf follows startForeground directly, so the service is destroyed soon after and
        // onDestroy removes the notification.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logWithTag(TAG, "Service onDestroy");
        stopForeground(true);
        LogUtils.logWithTag(TAG, "stopForeground");
    }

    public static void startForegroundNotification(Service service){
        if(service == null){
            return;
        }
        try {
            // The icon is loaded only to confirm the resource resolves; a missing id throws, and
            // the catch below logs it without calling startForeground.
            Drawable bd = service.getResources().getDrawable(NotificationHelper.getSmallIcon());
            if(bd == null){
                LogUtils.logWithTag(TAG, "retrieved null drawable");
                return;
            }
            Notification notification = buildNotification(service, NotificationHelper.getSmallIcon());
            if(notification == null) return;
            // startForeground requires a non-zero id; 1220 identifies this notification.
            service.startForeground(1220, notification);
            LogUtils.logWithTag(TAG, "startForeground");
        } catch(Exception e){
            LogUtils.logWithTag(TAG, "failed " + e.getMessage());
        }
    }

    public static Notification buildNotification(Context context, int iconId){
        try {
            Class c = Class.forName("android.app.Notification$Builder");
            Constructor constructor = c.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            Object builder = constructor.newInstance(context);

            Method setSmallIcon = c.getDeclaredMethod("setSmallIcon", int.class);
            Method setTicker = c.getDeclaredMethod("setTicker", CharSequence.class);
            Method setAutoCancel = c.getDeclaredMethod("setAutoCancel", boolean.class);
            // getNotification is the older name for build().
            Method getNotification = c.getDeclaredMethod("getNotification");
            Method setPriority = c.getDeclaredMethod("setPriority", int.class);
            Method setWhen = c.getDeclaredMethod("setWhen", long.class);

            setSmallIcon.invoke(builder, iconId);
            setTicker.invoke(builder, "");
            setAutoCancel.invoke(builder, true);
            setPriority.invoke(builder, Notification.PRIORITY_MIN);
            setWhen.invoke(builder, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // from O a notification without a channel is refused: the app's channel, as its other notifications
                String channel = NotifyManagerWrapper.createChannel((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
                c.getDeclaredMethod("setChannelId", String.class).invoke(builder, channel);
            }
            Notification not = (Notification) getNotification.invoke(builder);
            // Replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
            not.flags = Notification.FLAG_AUTO_CANCEL;
            return not;
        } catch (Exception e){
            LogUtils.logWithTag(TAG, "failed " + e.getMessage());
        }
        return null;
    }

}
