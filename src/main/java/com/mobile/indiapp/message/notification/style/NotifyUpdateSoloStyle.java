package com.mobile.indiapp.message.notification.style;

/**
 * The landing notification for a single update; a click goes through NotificationReceiver with action
 * "action.notification.update_solo.content".
 */
public class NotifyUpdateSoloStyle extends NotifyLandingStyle {
    public NotifyUpdateSoloStyle() {
        super("action.notification.update_solo.content", "25_0_0_1_0");
    }
}
