/*
 * Checks connectivity through ConnectivityManager and defers a task until the device is online.
 * whenNetworkConnected runs the task at once when connected. Otherwise it registers a connectivity
 * broadcast receiver that runs the task on the first broadcast that finds a connection.
 */
package com.ixnobex.feature.ad.mediator.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Runs a task now when the device is online, else once the next connection comes up.
 */
public class NetworkStateHelper {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void whenNetworkConnected(final Context context, final Runnable runnable) {
        // A null context or task does nothing.
        if (context == null || runnable == null) {
            return;
        }
        if (isConnected(context)) {
            runnable.run();
            return;
        }
        // The application context is used when there is one, so the receiver is not tied to the
        // caller's activity.
        final Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Broadcasts that still find no connection leave the receiver registered. The
                // first connected one unregisters it before running the task, so each registration
                // runs its task once.
                if (isConnected(appContext)) {
                    appContext.unregisterReceiver(this);
                    runnable.run();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
