/*
 * Listens for the user unlocking the device. On each such broadcast it asks LocalMessageManager to
 * run a check after a short delay. register creates a receiver and registers it on the application
 * context.
 */
package com.mobile.indiapp.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.update.LocalMessageManager;
import app.util2.LogUtils;

import com.mobile.indiapp.common.NineAppsApplication;

/**
 * 接收系统Action的BroadcastReceiver
 */
public class ActionReceiver extends BaseReceiver {

    public static final String TAG = ActionReceiver.class.getSimpleName();

    public static void register() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Each call registers another instance, so register should run only once per process.
        ActionReceiver actionReceiver = new ActionReceiver();
        NineAppsApplication.getContext().registerReceiver(actionReceiver, filter);

    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            LogUtils.logVerbose(TAG,"action : "+action);
            // The check is scheduled 3000 ms after the unlock broadcast.
            LocalMessageManager.getInstance().scheduleCheck(3000L);
        }
    }
}
