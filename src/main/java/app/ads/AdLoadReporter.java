/*
 * Builds and sends one "ad_mediator_load" analytics event per call. reportLoad passes an empty
 * preload value to reportLoadWithPreload, so both entry points share one builder sequence. That
 * sequence always writes the core fields and adds each optional field only when it is non-empty.
 */
package app.ads;

import android.text.TextUtils;

import statlib.client.core.event.factory.EventFactory;
import statlib.client.core.event.builder.EventBuilder;

public class AdLoadReporter {

    /**
     * The empty preload string means the "preload" key is never written for events sent through
     * this entry point.
     */
    public static void reportLoad(String platform, String format, String action, String size, String isGif, long loadTime, String placeId,
                                  String unitId, String appVersion, String reqId, String impId, String dsp, String campaignId, String creativeId) {
        reportLoadWithPreload(platform, format, action, size, isGif, loadTime, placeId, unitId, appVersion, reqId, impId, dsp, campaignId,  creativeId, "");
    }


    public static void reportLoadWithPreload(String platform, String format, String action, String size, String isGif, long loadTime, String placeId,
                                             String unitId, String appVersion, String reqId, String impId, String dsp, String campaignId, String creativeId, String
                                                     preload) {
        final EventBuilder builder = EventFactory.create("ad_mediator_load");
        builder.put("platform", platform);
        builder.put("format", format);
        builder.put("action", action);
        builder.put("size", size);
        // The long is turned into its decimal text, so 1250 becomes "1250".
        builder.put("load_tm", loadTime + "");
        builder.put("placeid", placeId);
        builder.put("unitid", unitId);
        builder.put("ver", appVersion);

        // From here on, each optional field is skipped when it is null or empty
        // (TextUtils.isEmpty), so the event carries only keys that have values. The core fields
        // above are put even when they are null.
        if (!TextUtils.isEmpty(isGif)) {
            builder.put("is_gif", isGif);
        }

        if (!TextUtils.isEmpty(preload)) {
            builder.put("preload", preload);
        }


        if (!TextUtils.isEmpty(reqId)) {
            builder.put("req_id", reqId);
        }
        if (!TextUtils.isEmpty(impId)) {
            builder.put("imp_id", impId);
        }
        if (!TextUtils.isEmpty(dsp)) {
            builder.put("dsp", dsp);
        }
        if (!TextUtils.isEmpty(campaignId)) {
            builder.put("campaign_id", campaignId);
        }
        if (!TextUtils.isEmpty(creativeId)) {
            builder.put("creative_id", creativeId);
        }

        
        builder.send();
    }
}
