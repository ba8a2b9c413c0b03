/*
 * Drives the phone state receiver with call and power broadcasts and watches which activity gets
 * started. The first test readies the lock screen conditions (a saved blurred wallpaper, a reset
 * locker state, a charging battery), then checks that plugging in starts nothing during an
 * outgoing call and starts the locker once the phone is idle. The second test checks that the
 * call-state manager's in-call flag follows the telephony shadow's state.
 */
package com.mobile.indiapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.locker.screen.LockerSwitch;
import app.locker.screen.WallpaperBlurManager;
import app.message.helper.ProcessState;
import app.update.CallStateManager;

import c.m.a.e.i.system.WallpaperBlur;

import com.mobile.indiapp.biz.locker.LockerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone state receiver keeps the lock screen away while a call goes on; once the call ends, plugging in opens it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {

    /**
     * Sends a power-connected broadcast, runs the main looper, then polls every 20 ms for a
     * started activity until ms milliseconds pass; returns null if none was started in that time.
     */
    private Intent plugInAndAwait(Application app, long ms) throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + ms;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return next;
    }

    @Test
    public void noLockScreenDuringACall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        // Saves a 90 by 160 bitmap at the blur path, so the locker finds a blurred wallpaper file.
        WallpaperBlur.saveBitmap(Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888), WallpaperBlur.getWallpaperBlurPath(app));
        // the switch and the locker state of an earlier test's start still hold that test's Application
        LockerSwitch.INSTANCE.registered = false;
        WallpaperBlurManager.getInstance().setLaunchStatus(0);
        // Rereads the switch state for this test's Application after the reset above.
        LockerSwitch.refreshState(app);
        // Sticky, so a charging status is present when the power receiver reads the battery state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        // No activity within one second counts as the lock screen being held back.
        assertNull(plugInAndAwait(app, 1000));

        // the call ends: the receiver's call-state listener hears the phone idle
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Allows up to five seconds for the locker to start once the call is over.
        Intent locker = plugInAndAwait(app, 5000);
        assertEquals(LockerActivity.class.getName(), locker.getComponent().getClassName());
    }

    @Test
    public void aRingingPhoneIsInACallUntilItIsIdle() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // the system sets the call state, then sends the broadcast; the receiver's listener hears the state
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is read after the looper runs, once the receiver's listener has handled the
        // state.
        assertTrue(CallStateManager.getInstance().inCall);

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // No broadcast follows this change: the listener alone clears the flag when the shadow
        // reports idle.
        assertFalse(CallStateManager.getInstance().inCall);
    }
}
