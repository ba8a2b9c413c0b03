/*
 * Exercises the charging lock screen. Setup marks this process as main, grants storage and saves a
 * blank blurred wallpaper bitmap at the path the locker reads. Each test clears LockerSwitch's
 * registered flag and calls refreshState, so the switch registers again for the current
 * Application. The first test sends battery broadcasts through plugIn, polls for a started
 * LockerActivity and swipes it up. The others finish the lock screen with ACTION_USER_PRESENT, or
 * check the charge-time text from a sticky battery broadcast. Each activity goes through built()
 * so tearDown can destroy it.
 */
package com.mobile.indiapp.biz.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import c.m.a.e.i.system.WallpaperBlur;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.receiver.BatteryInfoReceiver;

import app.locker.screen.LockerSwitch;
import app.locker.screen.WallpaperBlurManager;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plugging in to charge while the locker switch is on opens the lock screen over the blurred wallpaper; a swipe up unlocks. */
@RunWith(RobolectricTestRunner.class)
public class LockerReceiverTest {

    /** The activities a test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records the controller and hands the same one back, so a build can be wrapped inline and
     * still be destroyed after the test.
     */
    private <A extends android.app.Activity> org.robolectric.android.controller.ActivityController<A> built(
            org.robolectric.android.controller.ActivityController<A> controller) {
        activities.add(controller);
        return controller;
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        shadowOf(app).grantPermissions(PermissionHelper.storagePermissions);
        // the blurred wallpaper of an earlier launch (the host's WallpaperManager can't give one)
        WallpaperBlur.saveBitmap(Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888), WallpaperBlur.getWallpaperBlurPath(app));
    }

    /**
     * The sticky ACTION_BATTERY_CHANGED goes first, so that any read of the sticky battery state
     * after ACTION_POWER_CONNECTED sees this status. idle then runs the main-thread work both
     * broadcasts queued.
     */
    private static void plugIn(Application app, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks for a recorded activity start every 20 ms of real time until one appears or ms runs
     * out, and returns null on timeout. For example, with 1000 ms that is about fifty checks.
     */
    private Intent awaitStartedActivity(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return next;
    }

    @After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            controller.destroy();
        }
    }

    @Test
    public void chargingOpensTheLockScreenAndASwipeUpUnlocks() throws Exception {
        // the switch and the locker state of an earlier test's start still hold that test's Application
        LockerSwitch.INSTANCE.registered = false;
        // Sets the launch status to 0 before refreshState, so the switch is refreshed with the
        // locker in that state.
        WallpaperBlurManager.getInstance().setLaunchStatus(0);
        LockerSwitch.refreshState(app);
        // Discharging must not open the lock screen; one second of polling with no start passes
        // this check.
        plugIn(app, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(awaitStartedActivity(1000));

        plugIn(app, BatteryManager.BATTERY_STATUS_CHARGING);
        // Five seconds are allowed here, against the one second of the negative check above.
        Intent locker = awaitStartedActivity(5000);
        assertEquals(LockerActivity.class.getName(), locker.getComponent().getClassName());

        LockerActivity screen = built(Robolectric.buildActivity(LockerActivity.class, locker).setup()).get();
        View layer = screen.findViewById(R.id.slide_lock_layout);
        // The activity gets no real layout under the test runner, so the layer is measured and
        // laid out at 1080 by 1920 to give the touch events a size to act within.
        layer.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layer.layout(0, 0, 1080, 1920);
        long t = SystemClock.uptimeMillis();
        // A drag at x 500 from y 1500 up to y 600, 900 pixels over 400 ms. All three events share
        // down time t.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1500, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 500, 600, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 500, 600, 0));
        // One virtual second lets delayed work posted by the swipe run before the finishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(screen.isFinishing());
    }

    @Test
    public void unlockingTheDeviceClosesTheLockScreen() {
        LockerSwitch.INSTANCE.registered = false;
        LockerSwitch.refreshState(app);
        // Built with no intent, since this path closes the screen through a broadcast rather than
        // through charging.
        LockerActivity screen = built(Robolectric.buildActivity(LockerActivity.class).setup()).get();

        // ACTION_USER_PRESENT is the system broadcast for the device being unlocked; idle delivers
        // it on the main looper.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void chargingWithoutTheSystemsEstimateShowsATimeLeftFromTheLevel() {
        LockerSwitch.INSTANCE.registered = false;
        LockerSwitch.refreshState(app);
        // the start-up registers the battery's receiver
        BatteryInfoReceiver.register();
        // The extras carry no system charge-time estimate, only status charging, plug type AC,
        // level 55 and scale 100. This leaves the level as the only source of the time shown.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC).putExtra(BatteryManager.EXTRA_LEVEL, 55).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();

        // Built after the battery state has been delivered. The remaining (100 - 55) percent of
        // 120 minutes gives the 54 expected, and the two spaces before "until" are part of the
        // text.
        LockerActivity screen = built(Robolectric.buildActivity(LockerActivity.class).setup()).get();

        // 45 % to go of a two-hour charge
        assertEquals("54 min  until fully charged", ((TextView) screen.findViewById(R.id.chargeText)).getText().toString());
    }
}
