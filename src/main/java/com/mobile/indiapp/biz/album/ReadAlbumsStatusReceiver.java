package com.mobile.indiapp.biz.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.album.local.AlbumStatusManager;

/**
 * The alarm AlbumStatusManager schedules: each time it fires, the albums' status is read.
 */
public class ReadAlbumsStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlbumStatusManager.getInstance().checkAndRetrieveStatus();
    }
}
