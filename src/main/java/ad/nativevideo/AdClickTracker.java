/*
 * The two track overloads differ only in the single extra field they add: a play scene under
 * "play_scence" or a played flag under "is_played". Both pass everything to send, which uploads
 * one ad-action statistic. The statistic's map is filled by a callback.
 */
package ad.nativevideo;

import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject;
import com.ixnobex.feature.ad.mediator.util.AdStatUtil;

import java.util.Map;

import kotlin.Unit;

/**
 * Sends the playback events of video ads (play, play_f, play_fail, play_click ...) as ad actions.
 */
public class AdClickTracker {

    public static void track(String act, String placementId, String unitId, IAdObject adObject, String configVer,
                             String reqId, String impId, String campaignId, String creativeId, String playScene,
                             String impressionExtend) {
        send(act, placementId, unitId, adObject, configVer, reqId, impId, campaignId, creativeId, impressionExtend,
                "play_scence", playScene);
    }

    public static void track(String act, String placementId, String unitId, IAdObject adObject, String configVer,
                             String reqId, String impId, String campaignId, String creativeId, boolean played,
                             String impressionExtend) {
        // The flag goes out as the text "true" or "false".
        send(act, placementId, unitId, adObject, configVer, reqId, impId, campaignId, creativeId, impressionExtend,
                "is_played", String.valueOf(played));
    }

    private static void send(final String act, final String placementId, final String unitId, final IAdObject adObject,
                             final String configVer, final String reqId, final String impId, final String campaignId,
                             final String creativeId, final String impressionExtend, final String key, final String value) {
        // The map is filled inside the callback that the statistics utility invokes. The lambda
        // returns Unit.INSTANCE because it stands in for a Kotlin function returning Unit.
        AdStatUtil.INSTANCE.uploadStatistics(AdStatUtil.AD_ACTION_ACTION_CODE, (Map<String, String> map) -> {
            map.put("act", act);
            map.put("placeid", placementId);
            map.put("unitid", unitId);
            // Platform, format and dsp come from the ad object and are left out when there is
            // none; the other fields go in even when null.
            if (adObject != null) {
                map.put("platform", adObject.getAdPlatform());
                map.put("format", adObject.getFormat());
                map.put("dsp", adObject.getDsp());
            }
            map.put("cver", configVer);
            map.put("req_id", reqId);
            map.put("imp_id", impId);
            map.put("campaign_id", campaignId);
            map.put("creative_id", creativeId);
            map.put("impression_extend", impressionExtend);
            // The caller's extra field goes in last.
            map.put(key, value);
            return Unit.INSTANCE;
        });
    }
}
