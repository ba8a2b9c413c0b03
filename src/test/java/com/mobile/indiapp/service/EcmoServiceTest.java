/*
 * Robolectric tests of EcmoService's foreground notification: created and started, it stops itself
 * while its notification stays in the bar until destroy, and that notification uses a channel
 * whose id is the app_name string and which the NotificationManager has registered.
 */
package com.mobile.indiapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.gamefun.apk2v.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The service goes to the foreground with a notification on the app's channel, which a device requires from O, stops
 * itself at once, and its notification leaves the bar as it is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class EcmoServiceTest {

    @Test
    public void theServiceStopsItselfAndTakesItsNotificationAlong() {
        NotificationManager bar = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Flags 0 and start id 1 are passed through onStartCommand after create.
        ServiceController<EcmoService> service = Robolectric.buildService(EcmoService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Stopping itself does not remove the notification: one is still present until destroy.
        assertEquals(1, shadowOf(bar).getAllNotifications().size());

        service.destroy();
        assertTrue(shadowOf(bar).getAllNotifications().isEmpty());
    }

    @Test
    public void theForegroundNotificationIsOnTheAppsChannel() {
        Application app = RuntimeEnvironment.getApplication();
        // create alone is enough here; the foreground notification is already posted without a
        // start command.
        EcmoService service = Robolectric.buildService(EcmoService.class).create().get();

        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), shown.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(shown.getChannelId()));
    }
}
