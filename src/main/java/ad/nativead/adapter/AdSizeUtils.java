package ad.nativead.adapter;

import android.content.Context;
import android.text.TextUtils;

import app.ads.AdUtils;

import com.ixnobex.feature.ad.plugin.AdPluginObject;

public class AdSizeUtils {

    /**
     * Returns adWidth / 1.9138756 for video ads or the home_feed_page_ad placement, otherwise 0.
     * For example, adWidth 0 on a 1080 px screen gives 564.
     */
    public static int getAdWidth(Context context, AdPluginObject originObject, String placmentId, int adWidth) {
        if (AdSizeUtils.hasVideo(originObject)) {
            return computeAdWidth(context, adWidth, 1.9138756F);
        } else {
            // return 1.9 : 1 width
            if ("home_feed_page_ad".equals(placmentId)) {
                return computeAdWidth(context, adWidth, 1.9138756F);
            }
        }

        return 0;
    }

    /**
     * @param adWidth width to divide, or 0 for the screen width
     * @param ratio width : height ratio
     * @return the width divided by the ratio
     */
    public static int computeAdWidth(Context context, int adWidth, float ratio) {
        // A width of 0 means the screen width is used.
        if (adWidth == 0) {
            adWidth = AdUtils.getScreenWidth(context);
        }
        // The cast truncates, so 1080 / 1.9138756 = 564.3 becomes 564.
        return (int) ((adWidth) / ratio);
    }

    public static boolean hasVideo(AdPluginObject adOriginObject) {
        if (adOriginObject != null && adOriginObject.getVideo() != null) {
            // A video with an empty URL counts as no video.
            return !TextUtils.isEmpty(adOriginObject.getVideo().getUrl());
        }
        return false;
    }
}
