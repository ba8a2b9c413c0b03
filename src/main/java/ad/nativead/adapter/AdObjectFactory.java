/*
 * Chooses the ad object class that wraps a plugin ad. Ads without a playable video URL get a
 * NativeApiAd, and video ads get one of three video wrappers, picked from flags in the request
 * map.
 */
package ad.nativead.adapter;

import android.text.TextUtils;

import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.adshark.impl.NativeAd;

public class AdObjectFactory {

    public static NativeApiAd createAdObject(AdPluginObject adObj, NativeAd nativeAd, AdRequestInfo requestInfo, String platform) {
        // Only the plugin object and the request info are required; nativeAd and platform are
        // passed on unchecked.
        if(adObj == null || requestInfo == null) {
            throw new NullPointerException("AdPluginObject and request info should never be null!");
        }
        if(!isVideoAd(adObj))return new NativeApiAd(adObj, nativeAd, requestInfo, platform);
        // Each flag counts as enabled when its key is present and its value is not "0", so a key
        // mapped to null or to "1" enables it. key_local_player is tested first, so when both
        // flags are enabled NativeVideoAd is chosen over NativeVideoAdObject.
        if(requestInfo.getRequestParams() != null && requestInfo.getRequestParams().getRequestMap() != null) {
            // 请求参数开启本地播放器时使用本地播放器
            if(requestInfo.getRequestParams().getRequestMap().containsKey("key_local_player") &&
                    !"0".equals(requestInfo.getRequestParams().getRequestMap().get("key_local_player"))) {
                return new NativeVideoAd(adObj, nativeAd, requestInfo, platform);
            }
            // 请求参数开启原生视频支持时使用原生播放器
            if(requestInfo.getRequestParams().getRequestMap().containsKey("video_support_native") &&
                    !"0".equals(requestInfo.getRequestParams().getRequestMap().get("video_support_native"))) {
                return new NativeVideoAdObject(adObj, nativeAd, requestInfo, platform);
            }
        }
        // 否则默认使用自播放器
        return new FlowVideoAdObject(adObj, nativeAd, requestInfo, platform);
    }

    /**
     * A video part with an empty URL does not count, so such an ad is wrapped as a plain
     * NativeApiAd.
     */
    public static boolean isVideoAd(AdPluginObject adObj) {
        return adObj != null && adObj.getVideo() != null && !TextUtils.isEmpty(adObj.getVideo().getUrl());
    }

}
