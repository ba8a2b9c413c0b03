/*
 * Makes a 60 MB file under external storage and runs the daily junk check with the app in the
 * background and the last notice dated yesterday. It then waits for the notification and reads its
 * title. It checks that the show day stored is today's, and that sending the notification's intent
 * starts CleanerActivity with the second source type.
 */
package app.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import app.core2.ActivityTracker;
import app.message.helper.ProcessState;
import app.util2.PrefsStore;

import com.mobile.indiapp.activity.CleanerActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily junk check: more than 50 MB of junk is told in a notification, whose click opens the cleaner. */
@RunWith(RobolectricTestRunner.class)
public class JunkNotifierTest {

    @Test
    public void muchJunkIsNotifiedAndTheClickOpensTheCleaner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        // Granting the notification permission lets the notifier post on API levels where that
        // permission is required.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        File cache = new File(Environment.getExternalStorageDirectory(), "com.example.game/cache/blocks.bin");
        cache.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(cache, "rw")) {
            // setLength makes a 60 MiB file (62,914,560 bytes) without writing its contents, which
            // is enough to pass the 50 MB threshold and gives the 60 in the title.
            file.setLength(60L * 1024 * 1024);
        }
        // the check runs with the app in the background (activities an earlier test left started still count)
        ActivityTracker.getInstance().startedCount = 0;
        // last told yesterday
        PrefsStore.putInt(app, "JUNK_NOTIFICATION_SHOWED", (new Date().getDay() + 6) % 7);

        // The stored day was set to (today + 6) % 7, which is yesterday's weekday index: a Sunday
        // (0) stores 6.
        JunkNotifier.getInstance().notifyIfNeeded();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 10000;
        // The check can finish off the main thread, so the loop idles the main looper and sleeps
        // until a notification appears or 10 seconds pass.
        while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Notification told = shadowOf(nm).getNotification(12354);
        assertTrue(told.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("60"));
        // After notifying, the check writes today's weekday index under the same key.
        assertEquals(new Date().getDay(), PrefsStore.getInt(app, "JUNK_NOTIFICATION_SHOWED", -1));

        // send fires the notification's PendingIntent, and idle lets the activity start it causes
        // be recorded.
        told.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(CleanerActivity.sourceTypeTwo, opened.getIntExtra(CleanerActivity.sourceKey, 0));
        cache.delete();
    }
}
