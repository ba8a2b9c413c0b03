package com.mobile.indiapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receivers of the app hand each broadcast to handleReceive.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleReceive(context, intent);
    }

    public abstract void handleReceive(Context context, Intent intent);
}
