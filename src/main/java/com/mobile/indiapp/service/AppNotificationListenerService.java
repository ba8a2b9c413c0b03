package com.mobile.indiapp.service;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener. instance is set while the system has it connected, that is
 * while the user has granted the app notification access; the settings page offers the grant
 * while it is null.
 */
public class AppNotificationListenerService extends NotificationListenerService {

    public static AppNotificationListenerService instance;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        instance = this;
    }

    @Override
    public void onListenerDisconnected() {
        instance = null;
        super.onListenerDisconnected();
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
