/*
 * Reads the install referrer string and stores a channel value derived from it through
 * AppChannelUtils.
 */
package com.mobile.indiapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.util2.AppChannelUtils;

public class GpReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String referrer = intent.getStringExtra("referrer");
            // The channel stays "0" unless the referrer is longer than six characters and starts
            // with the expected six-character prefix, compared ignoring case.
            String channel = "0";
            if (referrer != null && !TextUtils.isEmpty(referrer) && referrer.length() > 6) {
                String tempid = referrer.substring(0, 6);             //9apps_
                if (tempid.equalsIgnoreCase("9apps_")) {
                    try {
                        // The remainder after the prefix becomes the channel; for example, a
                        // 10-character referrer with a matching prefix yields its last 4
                        // characters.
                        channel = referrer.substring(6);
                    } catch (Exception e) {

                    }
                }
            }
            // This runs for every broadcast, so a missing or non-matching referrer still stores
            // "0".
            AppChannelUtils.setAppNature(context, channel);
        } catch (Exception e) {

        }
    }
}
