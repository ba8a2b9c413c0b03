/*
 * Adds an "_adType_" suffix to tracking URL strings, naming the item's source as "ad", "common",
 * "newAd" or "popAd". Every helper returns an empty or null input unchanged. All but the pop-ad
 * helper also leave a string that already has a suffix as it is, while the pop-ad helper replaces
 * any existing suffix.
 */
package app.track;

import android.text.TextUtils;

import app.util2.LogUtils;

import com.ixnobex.feature.ad.plugin.AdPluginObject;

import java.util.Locale;

public class TrackHelper {

    public static String appendCommonType(String existUrl) {

        return appendAdType(existUrl, 4);
    }
    public static String appendNewAdType(String existUrl) {
        // For example, "home" becomes "home_adType_newAd", and calling this again on the result
        // returns it unchanged.
        if (!TextUtils.isEmpty(existUrl) && !existUrl.contains("_adType_")) {
            existUrl = String.format(Locale.getDefault(), "%s_adType_%s", existUrl, "newAd");
        }
        return existUrl;

    }

    public static String appendPopAdType (String existUrl){
        if (TextUtils.isEmpty(existUrl)){
            return existUrl;
        }

        if (existUrl.contains("_adType_")){
            try {
                // Keeps only the text before the first marker. For example, "x_adType_ad" becomes
                // "x" and then "x_adType_popAd".
                existUrl = existUrl.substring(0, existUrl.indexOf("_adType_"));
            } catch (Exception e) {
                LogUtils.logVerbose("TrackHelper",e);
            }
        }
  
        return String.format(Locale.getDefault(), "%s_adType_%s", existUrl, "popAd");

    }

    public static String appendAdPluginType(String existUrl, AdPluginObject pluginObject) {
        // A non-null plugin object selects type 1, which appendAdType writes as "ad". Without one,
        // type 4 is written as "common".
        int type = 4;
        if (pluginObject != null) {
            type = 1;
        }
        return appendAdType(existUrl, type);
    }

    public static String appendAdType (String existUrl,int type) {
        if (!TextUtils.isEmpty(existUrl) && !existUrl.contains("_adType_")) {
            // Only type 1 gives "ad". Every other value, including the 4 used by appendCommonType,
            // gives "common".
            existUrl = String.format(Locale.getDefault(), "%s_adType_%s", existUrl, type == 1 ? "ad" : "common");
        }
        return existUrl;

    }

    // The names some callers use for the helpers above.
    public static String getF(String existUrl) {
        return appendCommonType(existUrl);
    }

    public static String getF(String existUrl, AdPluginObject pluginObject) {
        return appendAdPluginType(existUrl, pluginObject);
    }

    public static String getPopAdF(String existUrl) {
        return appendPopAdType(existUrl);
    }
}
