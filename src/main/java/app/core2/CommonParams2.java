/*
 * Fills a new Bundle with the app version name, the bid and channel values from ChannelUtils, and
 * fixed platform and product strings under short keys.
 */
package app.core2;

import android.content.Context;
import android.os.Bundle;

import app.storage.prefs.ChannelUtils;
import app.storage.prefs.SystemInfo;

public class CommonParams2 {
    public static void buildParams(Context context) {
        Bundle params = new Bundle();

        params.putString("ver", SystemInfo.getVersionName(context));
        params.putString("bid", ChannelUtils.getBidValue());
        params.putString("ch", ChannelUtils.getChannelValue());
        params.putString("fr", "android");
        params.putString("prd", "9Apps");
    }
}
