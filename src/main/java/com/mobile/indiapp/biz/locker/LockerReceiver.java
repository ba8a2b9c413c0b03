/*
 * Broadcast receiver that launches the locker when power is connected and canOpenLocker passes,
 * and asks WallpaperBlurManager to finish it when the user unlocks the device. createIntentFilter
 * builds the filter for the four actions it handles, and onReceive dispatches each action to its
 * own handler method.
 */
package com.mobile.indiapp.biz.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.locker.screen.LockerSwitch;
import app.locker.screen.WallpaperBlurManager;
import app.storage.prefs.SystemInfo;
import app.util2.AutoUpdateSettings;
import app.util2.LogUtils;

import com.mobile.indiapp.common.NineAppsApplication;

public class LockerReceiver extends BroadcastReceiver {

    {
        NineAppsApplication.getContext();
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // For ordered broadcasts, priority 1000 puts this filter ahead of receivers with a lower
        // priority.
        intentFilter.setPriority(1000);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early on a null intent or action so the equals checks below get a non-null
        // string; an action not listed falls through every branch.
        if (intent == null || intent.getAction() == null)
            return;

        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            onUserPresent();
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            handleSystemDialog(intent);
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            onPowerConnected();
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            onPowerDisconnected();
        }
    }

    public final void onUserPresent() {
        // finish the locker once the user unlocks the device
        WallpaperBlurManager.getInstance().finishLocker();
    }

    public final void onPowerDisconnected() {

    }

    public final void onPowerConnected() {
        // The checks use the application context, not the one passed to onReceive.
        if (canOpenLocker(NineAppsApplication.getContext())) {
            // Show locker to user
            WallpaperBlurManager.getInstance().launchLocker();
        }
    }

    /**
     * @param context Context use to sure locker is openable
     * @return whether the locker can be opened
     */
    public static boolean canOpenLocker(Context context) {
        // The checks stop at the first failure and log only that reason, and a failed global
        // switch returns without logging; for example, during a call on a charging device the call
        // check returns false before charging is read.
        if (!LockerSwitch.isGlobalSwitchOn(context))
            return false;
        if (!AutoUpdateSettings.isLockerOpenable(context)) {
            LogUtils.logVerbose("!isLockerOpenable");
            return false;
        }

        if (!SystemInfo.isCallIdle(context)) {
            LogUtils.logVerbose("!isCallStateIdle");
            return false;
        }
        if (!SystemInfo.isCharging()) {
            LogUtils.logVerbose("!isCharging");
            return false;
        }

        return true;
    }


    public final void handleSystemDialog(Intent intent) {
        // the reasons are recognised but no action is taken for any of them
        String reason = intent.getStringExtra("reason");
        if ("lock".equals(reason)) {
        } else if ("recentapps".equals(reason)) {
        } else if ("homekey".equals(reason)) {
        }
    }

}
