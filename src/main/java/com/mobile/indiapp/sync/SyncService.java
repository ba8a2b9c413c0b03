/*
 * Android service that returns the binder of one SyncAdapter, kept in a static field and shared by
 * every instance of the service, which creates it under a lock the first time.
 */
package com.mobile.indiapp.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.sync.SyncAdapter;
import app.util2.LogUtils;

public class SyncService extends Service {

    public static SyncAdapter syncAdapter = null;

    /**
     * Guards the lazy creation so concurrent onCreate calls build only one adapter.
     */
    public static final Object syncLock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        // Depends on onCreate having set syncAdapter before the system binds.
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logInfo("SyncService", "Service Created");
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logInfo("SyncService", "Service Destroyed");
    }
}
