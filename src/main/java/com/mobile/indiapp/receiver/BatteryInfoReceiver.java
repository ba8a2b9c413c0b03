/*
 * Forwards battery status broadcasts to BatteryMonitor, using a receiver registered at runtime on
 * the application context.
 */
package com.mobile.indiapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.update.BatteryMonitor;

import com.mobile.indiapp.common.NineAppsApplication;

/**
 * 系统相关广播
 *
 */
public class BatteryInfoReceiver extends BroadcastReceiver {

    public static void register() {
        IntentFilter filter = new IntentFilter();

        // 电池状态改变
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        BatteryInfoReceiver receiver = new BatteryInfoReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the latest
        // status right away.
        NineAppsApplication.getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Context and intent are passed through unchanged; BatteryMonitor does all of the
        // interpretation.
        BatteryMonitor.getInstance().onReceive(context, intent);
    }

}
