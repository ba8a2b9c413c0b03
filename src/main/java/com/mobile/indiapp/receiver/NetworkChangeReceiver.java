/*
 * Tracks connectivity changes. Each CONNECTIVITY_ACTION broadcast resolves the current network
 * type and stores it in ChannelManager. It then notifies either that the network was lost or that
 * the channel changed. register attaches one shared static receiver to whatever context it is
 * given.
 */
package com.mobile.indiapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import app.update.ChannelManager;
import app.util2.NetworkUtils;

/**
 *
 * 网络状态的变更
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * A single shared instance, so a caller that unregisters can pass the same object it
     * registered.
     */
    public static final NetworkChangeReceiver receiver = new NetworkChangeReceiver();

    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, action)) {
            String networkType = NetworkUtils.getNetworkType(context);
            ChannelManager cm = ChannelManager.getInstance();
            // The type is stored before either notification, so listeners that read ChannelManager
            // see the new type.
            cm.setChannel(networkType);

            // 网络已经断开了
            if (networkType.equals("nonet")) {
                // With no network, only notifyNetworkLost runs. notifyChannelChanged is reached only
                // for a connected type.
                cm.notifyNetworkLost();
                return;
            }
            cm.notifyChannelChanged(networkType);
        }
    }
}
