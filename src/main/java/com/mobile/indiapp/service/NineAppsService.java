package com.mobile.indiapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.util2.LogUtils;

/**
 * The main process's service, started with the app so the process keeps running while downloads and background
 * jobs go on without a screen.
 */
public class NineAppsService extends Service {

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, NineAppsService.class));
        } catch (Exception e) {
            // Background start not allowed right now; the next start of the app tries again.
            LogUtils.logVerbose("NineAppsService", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
