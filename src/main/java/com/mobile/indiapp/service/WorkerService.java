package com.mobile.indiapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.util2.LogUtils;

/**
 * The app's background worker: a sticky service that the start, the hourly alarm and each sync
 * start, so the process stays up for its background jobs.
 */
public class WorkerService extends Service {

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, WorkerService.class));
        } catch (Exception e) {
            // Background start not allowed right now; the next alarm or sync tries again.
            LogUtils.logVerbose("WorkerService", e);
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
