/*
 * Handles the install-referrer broadcast: it passes the "referrer" extra to ReferrerManager and
 * reports it as an analytics event.
 */
package com.ixnobex.feature.channel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import statlib.client.core.event.builder.EventBuilder;
import statlib.client.core.event.factory.EventFactory;
import core.lib.app.channel.referrer.ReferrerManager;
import app.util.Logger;

public class GpReferrerBroadcastReceiver extends BroadcastReceiver {

    public static String logTag = "GpReferrerBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(logTag, "Received Google play install event >>>>>>");
        // This stays "" only when the intent has no extras; if there are extras but no "referrer"
        // key, getString returns null, and that null reaches both the manager and the event.
        String referrer = "";
        if (null != intent.getExtras()) {
            referrer = intent.getExtras().getString("referrer");
            Logger.debug(logTag, "Received referrer is = " + referrer);
            ReferrerManager.getInstance().handleReferrer(referrer);
        }
        // Sent for every broadcast, including those without extras, so there is one event per
        // received broadcast.
        EventBuilder eventBuilder = EventFactory.create("get_gp_refere");
        eventBuilder.put("referer", referrer);
        eventBuilder.send();
    }
}
