/*
 * Checks the install reminder built from DownloadManager2's finished tasks, InstallRemindFinder
 * and the reminders database. Each test puts completed tasks into the process-wide download map,
 * which setUp and tearDown clear. tearDown also destroys any built activity and resets the
 * helper's showing flag. Database lookups and finder calls run on another thread through offMain,
 * while poll loops idle the main looper by hand so the helper's posted work runs. The tests cover
 * the single reminder for an older download, the remind type of a just-finished download, skipping
 * the app's own installed package, and a countdown closed near its end starting nothing.
 */
package com.prinerel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.download.manager.DownloadManager2;
import app.install.remind.InstallRemindRecord;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.prinerel.database.NineAppsDatabaseKt;
import com.prinerel.home.InstallRemindFinder;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** A downloaded app that is still not installed is recalled in a bubble on the main screen, once a package. */
@RunWith(RobolectricTestRunner.class)
public class InstallTipsHelperTest {

    /**
     * The activity a test built, if any, destroyed in tearDown.
     */
    private ActivityController<Activity> built;

    @Before
    public void setUp() {
        // the download list is the process's: an earlier test's finished downloads would be the latest ones here
        DownloadManager2.getInstance().downloadTasks.clear();
    }

    @After
    public void tearDown() {
        if (built != null) {
            built.destroy();
        }
        DownloadManager2.getInstance().downloadTasks.clear();
        // The showing flag is global to the helper, so it is reset for the next test.
        InstallTipsHelper.INSTANCE.setShowing(false);
    }

    /**
     * Builds a task for the finder with fixed res type and state, the package as both package and
     * show name, and the given completion time in milliseconds.
     */
    private static DownloadTaskInfo completedTask(String id, String pkg, long completeTime) {
        DownloadTaskInfo task = new DownloadTaskInfo();
        task.setUniqueId(id);
        task.setPackageName(pkg);
        task.setShowName(pkg);
        task.setResType(0);
        task.setState(5);
        task.setCompleteTime(completeTime);
        return task;
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        // Runs call on a new single-thread executor and waits up to ten seconds, so an exception
        // or timeout in call fails the test.
        return Executors.newSingleThreadExecutor().submit(call).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void aDownloadNotInstalledShowsTheSingleReminderAndIsRecorded() throws Exception {
        // Finished an hour ago (3,600,000 ms), older than the one-minute download that gets remind
        // type 1 in the next test.
        DownloadManager2.getInstance().downloadTasks.put("1",
                completedTask("1", "com.example.game", System.currentTimeMillis() - 3_600_000L));
        built = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = built.get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);

        InstallTipsHelper.INSTANCE.showInstallTips(root, null);
        InstallRemindRecord record = null;
        // Polls up to 100 times at 50 ms, about five seconds; each round idles the main looper and
        // reads the record again, stopping once the bubble is attached and the record marks its
        // single reminder.
        for (int i = 0; i < 100 && (root.getChildCount() == 0 || record == null || !record.singleRemind); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            record = offMain(() -> NineAppsDatabaseKt.getDatabase().installRemindDao().findByPackage("com.example.game"));
        }

        assertEquals(1, root.getChildCount());
        assertTrue(InstallTipsHelper.INSTANCE.isShowing());
        assertNotNull(record);
        assertTrue(record.singleRemind);
        // reminded once: the package now only waits for the daily reminder of all downloads
        assertEquals(3, offMain(InstallRemindFinder.INSTANCE::find).getRemindType());
    }

    @Test
    public void aDownloadJustFinishedGetsTheCountdownAndAnInstalledOneNone() throws Exception {
        DownloadManager2.getInstance().downloadTasks.put("2",
                completedTask("2", "com.example.fresh", System.currentTimeMillis() - 60_000L));
        // A download finished one minute ago (60,000 ms) gets remind type 1, where the hour-old
        // one gets 3 after its reminder.
        assertEquals(1, offMain(InstallRemindFinder.INSTANCE::find).getRemindType());

        DownloadManager2.getInstance().downloadTasks.clear();
        DownloadManager2.getInstance().downloadTasks.put("3",
                completedTask("3", RuntimeEnvironment.getApplication().getPackageName(), 0L));
        assertEquals(0, offMain(InstallRemindFinder.INSTANCE::find).getInfoList().size());
    }

    @Test
    public void aCountdownClosedInItsLastSecondInstallsNothing() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "countdown.apk");
        // A real empty file at the task's local path, for the install that the countdown would
        // start.
        assertTrue(apk.createNewFile());
        DownloadTaskInfo task = completedTask("4", "com.example.countdown", System.currentTimeMillis() - 60_000L);
        task.setLocalPath(apk.getPath());
        DownloadManager2.getInstance().downloadTasks.put("4", task);
        built = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = built.get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);

        InstallTipsHelper.INSTANCE.showInstallTips(root, null);
        // Waits up to about five seconds for the helper to report the bubble shown, so the popup
        // exists before it is read.
        for (int i = 0; i < 100 && !InstallTipsHelper.INSTANCE.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Advancing 3.5 seconds of the countdown puts the close tap in its last second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        bubble.getContentView().findViewById(R.id.close_button).performClick();
        // One more second lets any pending end of the countdown run, and no activity may have been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
