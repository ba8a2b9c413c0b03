/*
 * Builds a new map of app and device values under short keys: channel ids, version name and code,
 * MCC, language, new-user flag, package name and screen size. Each call reads the values again,
 * except the screen size, which DisplayUtil caches.
 */
package app.util2;

import android.content.Context;

import app.net.RequestParams2;
import app.storage.prefs.SystemInfo;
import app.update.ChannelManager;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReportParams {

    public static Map<String, String> buildParams() {
        Context context = NineAppsApplication.getContext();
        Map<String, String> params = new HashMap<>();
        params.put("ch", ChannelUtils.getBid());
        params.put("ve", String.valueOf(SystemInfo.getVersionName(context)));
        params.put("vc", String.valueOf(SystemInfo.getVersionCode(context)));
        params.put("mcc", RequestParams2.MCC);
        // Only the language code is sent, such as "en", without the country.
        String lang = Locale.getDefault().getLanguage();
        params.put("la", lang);
        params.put("nu", SystemInfo.getNewUserFlag());
        String channelId = ChannelManager.getInstance().getChannel();
        params.put("nt", channelId);
        params.put("pr", SystemInfo.getPackageName(context));
        params.put("ss", DisplayUtil.getScreenSize(context));
        return params;
    }
}
