/*
 * Robolectric tests that send a screen-off broadcast through a registered ScreenOffReceiver and
 * check which activity it starts: the lock-message card, or the locker when no message is stored.
 * Each test marks the process with ProcessState, grants storage permissions, seeds a message
 * (built locally, or pulled from the stub store server), sets the PowerManager non-interactive,
 * registers the receiver and sends ACTION_SCREEN_OFF. awaitStarted then polls for the started
 * intent. Activities passed through built are destroyed in tearDown. The message stores are
 * process-wide singletons, so the third test clears the entries an earlier pull may have left.
 */
package com.mobile.indiapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import app.core2.BackgroundInitRunnable;
import app.locker.screen.WallpaperBlurManager;
import app.database.MessageDao;
import app.message.MessageMonitor;
import app.message.helper.MessagePreloader;
import app.message.helper.MessageParser;
import app.message.helper.ProcessState;
import app.message.manager.LockMessageManager;
import app.message.manager.NotifyMessageManager;
import app.message.worker.MessageTask;
import app.permission.PermissionHelper;
import app.util2.PrefsStore;

import com.gamefun.apk2v.R;
import c.m.a.e.i.system.WallpaperBlur;

import com.mobile.indiapp.activity.LockDialogActivity;
import com.mobile.indiapp.biz.locker.LockerActivity;
import com.mobile.indiapp.message.bean.MessageModel;

import java.time.Duration;

import network.NetTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/** A stored lock-screen message is shown as a card over the lock screen once the screen goes off. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOffReceiverTest {

    /** The activities a test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records the controller so tearDown destroys it, and returns the same controller so a call
     * can wrap buildActivity(...).setup() inline.
     */
    private <A extends android.app.Activity> org.robolectric.android.controller.ActivityController<A> built(
            org.robolectric.android.controller.ActivityController<A> controller) {
        activities.add(controller);
        return controller;
    }

    @After
    public void tearDown() {
        // @After runs even when an assertion fails, so a card built before the failure is still
        // destroyed here.
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            controller.destroy();
        }
    }

    @Test
    public void screenOffShowsTheStoredLockMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        shadowOf(app).grantPermissions(PermissionHelper.storagePermissions);
        long now = System.currentTimeMillis();
        // The window runs from an hour before now to an hour after, and the hours 0:00 to 23:59
        // cover the whole day, so the message is active whenever the test runs; position 4 is the
        // lock-screen slot.
        MessageModel message = MessageParser.parseMessage(new JSONObject()
                .put("id", 9301).put("type", MessageModel.Type.LANDING).put("position", 4)
                .put("startTime", now - 3600000L).put("endTime", now + 3600000L).put("updateTime", now)
                .put("startHour", "0:00").put("endHour", "23:59").put("frequency", 1)
                .put("extraData", new JSONObject().put("title", "Night picks").put("protocol", "nineapps://home")));
        MessageDao.getInstance(app).save(message);
        ProcessState.initProcess(app.getPackageName());
        // Reloading makes the manager read the row just saved; without it the manager would hold
        // whatever it loaded before the save.
        LockMessageManager.getInstance().reload();

        // The receiver must see the screen as really off, not just get the broadcast.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // Registering comes before the broadcast, since a broadcast sent earlier would reach no
        // receiver.
        ScreenOffReceiver.register();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // the check runs on the worker thread a second after the last screen-off
        Intent card = awaitStarted(app, 10000);

        assertEquals(LockDialogActivity.class.getName(), card.getComponent().getClassName());
        // The card carries the message as a parcelable extra keyed by the MessageModel class name.
        assertEquals(9301, ((MessageModel) card.getParcelableExtra(MessageModel.class.getName())).getId());
        LockDialogActivity dialog = built(Robolectric.buildActivity(LockDialogActivity.class, card).setup()).get();
        assertFalse(dialog.isFinishing());
        // The long values widen to doubles for the delta overload: a show time recorded at now +
        // 5000 passes against now, while one a minute or more away fails.
        assertEquals(now, MessageDao.getInstance(app).queryById(9301).getLockShowTime(), 60000d);
    }

    /**
     * Polls until an activity start is recorded or the ms budget of wall time runs out, and
     * returns null on timeout. Each pass advances the main looper's clock by 200 ms, so delayed
     * main-thread posts fire, then sleeps 50 ms of real time so worker threads can progress.
     */
    private static Intent awaitStarted(Application app, long ms) throws InterruptedException {
        Intent next = null;
        long end = System.currentTimeMillis() + ms;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void theLockerOfAnEarlierScreenOffDoesNotCoverTheNextLockMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        shadowOf(app).grantPermissions(PermissionHelper.storagePermissions);
        // charging, with the blurred wallpaper of an earlier launch (the host's WallpaperManager can't give one)
        WallpaperBlur.saveBitmap(Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888), WallpaperBlur.getWallpaperBlurPath(app));
        WallpaperBlurManager.getInstance().setLaunchStatus(0);
        // Sticky, so code that reads the battery state by registering for ACTION_BATTERY_CHANGED
        // gets this charging status back without a live broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        ScreenOffReceiver.register();
        // no lock message yet: the screen-off opens the locker, which the user then unlocks
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent locker = awaitStarted(app, 10000);
        assertEquals(LockerActivity.class.getName(), locker.getComponent().getClassName());
        // Built and destroyed at once, standing in for the user unlocking; it is not passed to
        // built because it is already destroyed.
        Robolectric.buildActivity(LockerActivity.class, locker).setup().destroy();

        long now = System.currentTimeMillis();
        MessageDao.getInstance(app).save(MessageParser.parseMessage(new JSONObject()
                .put("id", 9302).put("type", MessageModel.Type.LANDING).put("position", 4)
                .put("startTime", now - 3600000L).put("endTime", now + 3600000L).put("updateTime", now)
                .put("startHour", "0:00").put("endHour", "23:59").put("frequency", 1)
                .put("extraData", new JSONObject().put("title", "Late picks").put("protocol", "nineapps://home"))));
        // The second message is stored only after the locker has run, and the reload makes the
        // next screen-off see it.
        LockMessageManager.getInstance().reload();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent card = awaitStarted(app, 10000);
        assertEquals(LockDialogActivity.class.getName(), card.getComponent().getClassName());
        // Kept alive through built so the card is still showing while the test waits for a locker.
        built(Robolectric.buildActivity(LockDialogActivity.class, card).setup());
        // the card shows: no locker comes over it
        assertNull(awaitStarted(app, 4000));
    }

    @Test
    public void aPulledLockScreenMessageShowsAsTheAppCardWhenTheScreenGoesOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every pull in this test goes to the stub server, which the finally block stops even if
        // an assertion fails.
        StoreServer server = NetTestSupport.startServer();
        try {
            // the app's start pulls too, with the pull time an earlier test's pull left; its answer stores that time
            // again: it is in, and what it brought stored, before the stores are reset
            NetTestSupport.awaitCalls("/get/msg");
            // get() blocks until this no-op has run on the message task executor, which makes it a
            // barrier behind the start's own pull.
            MessageTask.executor.executor.submit(() -> { }).get();
            MessageDao dao = MessageDao.getInstance(app);
            // a fresh install: the stores the app keeps for the whole process may hold an earlier test's pull
            dao.deleteById(704);
            LockMessageManager.getInstance().messages.remove(704);
            NotifyMessageManager.getInstance().messages.remove(704);
            MessageTask.messageCache.remove(704);
            PrefsStore.removeKey(app, "key_pull_updatetime");
            ProcessState.initProcess(app.getPackageName());
            // The monitor is started before the SDK init that begins the pull.
            MessageMonitor.getInstance().start();
            new BackgroundInitRunnable(app).task.initMessageSdk();
            // the store's lock-screen (position 4) message is stored, its icon fetched
            NetTestSupport.await(() -> dao.queryById(704) != null
                    && MessagePreloader.isCached(dao.queryById(704).getExtraValue("pictureUrl")));
            LockMessageManager.getInstance().reload();

            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
            ScreenOffReceiver.register();
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            Intent card = awaitStarted(app, 10000);

            LockDialogActivity dialog = built(Robolectric.buildActivity(LockDialogActivity.class, card).setup()).get();
            // The title and size views are filled from the pulled message, so they show that the
            // card renders the store's data and not just a placeholder.
            assertEquals("Chess Master tonight", ((TextView) dialog.findViewById(R.id.app_title)).getText().toString());
            assertFalse(((TextView) dialog.findViewById(R.id.app_size)).getText().toString().isEmpty());
            // what the pull handed the monitor's thread is done before the next test
            MessageMonitor.getInstance().executor.submit(() -> { }).get();
        } finally {
            server.stop();
        }
    }
}
