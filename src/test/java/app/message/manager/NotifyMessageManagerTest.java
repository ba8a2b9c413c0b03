/*
 * Checks how the notification-bar manager decides and shows landing messages. landingMessage
 * parses a JSON message that runs from an hour before now to an hour after, with the given daily
 * hours, frequency 1 and a nineapps link. One test saves the message, shows it and clicks it, and
 * checks that the notification is removed and the link opened. The other tests read getShowStatus
 * alone: 1 when the message may show, 0 when it must wait, and 2 once a once-only message has been
 * shown.
 */
package app.message.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.database.MessageDao;
import app.message.helper.MessageParser;
import app.message.helper.ProcessState;

import com.mobile.indiapp.message.bean.MessageModel;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message for the notification bar is shown as a notification, inside its time rules only. */
@RunWith(RobolectricTestRunner.class)
public class NotifyMessageManagerTest {

    private static MessageModel landingMessage(int id, String startHour, String endHour) throws Exception {
        // startTime and endTime lie 3,600,000 ms (one hour) on either side of now, so the message
        // is inside its date range when checked.
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject()
                .put("id", id).put("type", MessageModel.Type.LANDING).put("position", 1)
                .put("startTime", now - 3600000L).put("endTime", now + 3600000L)
                .put("startHour", startHour).put("endHour", endHour).put("frequency", 1)
                .put("extraData", new JSONObject().put("title", "Weekend picks")
                        .put("summary", "Five puzzle games").put("protocol", "nineapps://home"));
        return MessageParser.parseMessage(json);
    }

    @Test
    public void aLandingMessageIsShownAsANotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotifyMessageManager manager = NotifyMessageManager.getInstance();
        manager.registerHandlers();
        MessageModel message = landingMessage(9101, "0:00", "23:59");
        // the pull stores each message before it is dispatched; the show time is written to that row
        MessageDao.getInstance(app).save(message);
        // the host runs the worker's database provider in this one process: it stays the main one
        ProcessState.initProcess(app.getPackageName());

        // A window from 0:00 to 23:59 covers the test's hour, so the status is 1, meaning the
        // message may show.
        assertEquals(1, manager.getShowStatus(message));
        manager.showMessage(message);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Weekend picks", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // a click goes through NotificationReceiver: the notification goes and the message's link opens
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The click's handling cancels the notification, so none remain.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("nineapps://home"));
    }

    @Test
    public void aShownMessageWaitsOutItsFrequencyInDays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        MessageModel message = landingMessage(9103, "0:00", "23:59");
        message.setFrequency(3);
        MessageDao.getInstance(app).save(message);
        NotifyMessageManager manager = NotifyMessageManager.getInstance();
        // One day is 86,400,000 ms.
        long day = 24 * 3600000L;

        // Frequency 3 means three days between showings. Shown two days ago, the message waits
        // (0); shown three days ago, it may show again (1).
        message.setNotifyShowTime(System.currentTimeMillis() - 2 * day);
        assertEquals(0, manager.getShowStatus(message));
        message.setNotifyShowTime(System.currentTimeMillis() - 3 * day);
        assertEquals(1, manager.getShowStatus(message));
        // frequency 0 is once ever: a shown message is used up
        message.setFrequency(0);
        assertEquals(2, manager.getShowStatus(message));
    }

    @Test
    public void aMessageOutsideItsHoursWaits() throws Exception {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // The window is built two hours to one hour before now. At hour 10 it is 8:00 to 9:00; at
        // hour 0 it wraps to 22:00 and 23:00.
        int hour = c.get(java.util.Calendar.HOUR_OF_DAY);
        // a one-hour window that closed an hour ago
        String start = ((hour + 22) % 24) + ":00";
        String end = ((hour + 23) % 24) + ":00";
        MessageModel message = landingMessage(9102, start, end);

        // Outside its daily hours the message waits (0), even though it is inside its date range.
        assertEquals(0, NotifyMessageManager.getInstance().getShowStatus(message));
    }
}
