package com.ixnobex.feature.adshark.utils;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls one tracker address of an ad; a call that fails is kept by TrackRequestHelper and made again
 * once the network is back.
 */
public class ImpressionRequest {

    public final Context context;

    public ImpressionRequest(Context context) {
        this.context = context;
    }

    /**
     * Runs on the calling thread. True when the tracker answered with a 2xx or 3xx status.
     */
    public boolean updateImpression(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code >= 200 && code < 400) {
                return true;
            }
        } catch (Exception e) {
            // failed: kept below for a later try
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (context != null) {
            TrackRequestHelper.getInstance().setFailUrl(context, url);
        }
        return false;
    }
}
