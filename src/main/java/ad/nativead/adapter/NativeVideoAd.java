/*
 * A native ad for video creatives. It preloads the video when constructed, then answers player
 * callbacks by sending tracking events through AdClickTracker and firing the video's tracker lists
 * through NativeUtils.reportImpressions. Each completion, failure, success and percent event has
 * its own boolean field, so it is reported at most once per instance. The click event has no such
 * guard. Playback events carry the fixed player label from getPlayerType.
 */
package ad.nativead.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.ads.AdSdkManager;
import ad.nativevideo.AdClickTracker;
import ad.nativevideo.VideoPreloader;

import com.ixnobex.feature.ad.mediator.publish.ExtraParams;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.plugin.model.AdVideo;
import com.ixnobex.feature.adshark.impl.IVideoCallback;
import com.ixnobex.feature.adshark.impl.NativeAd;
import com.ixnobex.feature.adshark.utils.NativeUtils;

import java.util.List;

public class NativeVideoAd extends NativeApiAd implements IVideoCallback {

    public NativeVideoAd(AdPluginObject pluginObject, NativeAd nativeAd, AdRequestInfo info, String adSource) {
        super(pluginObject, nativeAd, info, adSource);

        // Preloading happens only when both the plugin object and its video are present.
        AdVideo video = this.pluginObject == null ? null : this.pluginObject.getVideo();
        if (this.pluginObject != null && video != null) {
            VideoPreloader.getInstance().preload(AdSdkManager.getInstance().getConfig().getContext(), this.pluginObject.getVideo(), 5);
        }
    }

    @Override
    public ExtraParams getExtraParams() {
        ExtraParams info = super.getExtraParams();
        // Starts from the parent's params and marks them with creative type 1.
        info.setCreative_type(1);
        return info;
    }

    @Override
    public boolean onVideoAdClick(View view) {
        // Every click is tracked, with no dedupe flag; this event passes true where the playback
        // events pass the player label.
        AdClickTracker.track("play_click", pluginObject.getPlacement_id(), pluginObject.getUnitid(), this, configVer,
                getExtraParams() == null ? "" : this.getExtraParams().getReqId(),
                getExtraParams() == null ? "" : this.getExtraParams().getImpId(),
                getExtraParams() == null ? "" : this.getExtraParams().getCampaign_id() + "",
                getExtraParams() == null ? "" : this.getExtraParams().getCreative_id() + "",
                true, pluginObject.getImpressionExtend());
        return false;
    }

    /**
     * These hooks are no-ops for this ad type.
     */
    @Override
    public void onImpressionCallback(boolean viewable) {

    }

    @Override
    public void onAdAttached(View view) {

    }

    @Override
    public void onAdDetached(View view) {

    }

    /**
     * Set on the first completion callback so play_f and the impf trackers fire only once.
     */
    public boolean completeReported;

    @Override
    public void onVideoPlayComplete() {
        if (completeReported) {
            return;
        }
        completeReported = true;
        AdClickTracker.track("play_f", pluginObject.getPlacement_id(), pluginObject.getUnitid(), this,
                configVer,
                getExtraParams() == null ? "" : this.getExtraParams().getReqId(),
                getExtraParams() == null ? "" : this.getExtraParams().getImpId(),
                getExtraParams() == null ? "" : this.getExtraParams().getCampaign_id() + "",
                getExtraParams() == null ? "" : this.getExtraParams().getCreative_id() + "",
                getPlayerType(), pluginObject.getImpressionExtend());

        // report the imp_f trackers when playback finishes
        AdVideo video = pluginObject.getVideo();
        video.isImpfTracked();
        // Marks the video's impf trackers as sent, then fires them.
        if (video != null) {
            {
                video.setImpfTracked(true);
                NativeUtils.reportImpressions(AdSdkManager.getInstance().getConfig().getContext(), video.getImpf_trackers());
            }
        }
    }

    /**
     * Set on the first failure so play_fail is tracked only once.
     */
    public boolean failReported;

    @Override
    public void onVideoPlayFail(int code, String errorMsg) {
        if (failReported) {
            return;
        }
        failReported = true;
        AdClickTracker.track("play_fail", pluginObject.getPlacement_id(), pluginObject.getUnitid(), this,
                configVer,
                getExtraParams() == null ? "" : this.getExtraParams().getReqId(),
                getExtraParams() == null ? "" : this.getExtraParams().getImpId(),
                getExtraParams() == null ? "" : this.getExtraParams().getCampaign_id() + "",
                getExtraParams() == null ? "" : this.getExtraParams().getCreative_id() + "",
                getPlayerType(), pluginObject.getImpressionExtend());
    }

    /**
     * One flag per threshold, so each of play_20, play_50 and play_70 is reported once.
     */
    public boolean imp20Reported;
    public boolean imp50Reported;
    public boolean imp70Reported;

    @Override
    public void onVideoPlayPrecent(int precent) {
        String eventName = "";
        AdVideo video = pluginObject.getVideo();
        List<String> reportlist = null;
        // The else-if chain reports at most one threshold per call, starting with the lowest. For
        // example, if 600 arrives first, only play_20 fires; play_50 needs a later call with 500
        // or more, and play_70 needs yet another call.
        if (imp20Reported == false && precent >= 200) {
            imp20Reported = true;
            eventName = "play_20";
            video.isImp2Tracked();
            reportlist = video.getImp2_trackers();
        } else if (imp50Reported == false && precent >= 500) {
            imp50Reported = true;
            eventName = "play_50";
            video.isImp5Tracked();
            reportlist = video.getImp5_trackers();
        } else if (imp70Reported == false && precent >= 700) {
            imp70Reported = true;
            eventName = "play_70";
            video.isImp7Tracked();
            reportlist = video.getImp7_trackers();
        }
        // When no threshold was newly crossed, eventName is still empty and nothing is reported.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        AdClickTracker.track(eventName, pluginObject.getPlacement_id(), pluginObject.getUnitid(), this,
                configVer,
                getExtraParams() == null ? "" : this.getExtraParams().getReqId(),
                getExtraParams() == null ? "" : this.getExtraParams().getImpId(),
                getExtraParams() == null ? "" : this.getExtraParams().getCampaign_id() + "",
                getExtraParams() == null ? "" : this.getExtraParams().getCreative_id() + "",
                getPlayerType(), pluginObject.getImpressionExtend());

        // Sets the tracked flag for the level that just fired, then fires that level's tracker
        // list.
        if (video != null) {
            if (eventName.equals("play_20")) {
                video.setImp2Tracked(true);
            } else if (eventName.equals("play_50")) {
                video.setImp5Tracked(true);
            } else if (eventName.equals("play_70")) {
                video.setImp7Tracked(true);
            }
            NativeUtils.reportImpressions(AdSdkManager.getInstance().getConfig().getContext(), reportlist);

        }
    }

    /**
     * Set on the first success so play_succ and its trackers fire only once.
     */
    public boolean succReported;

    @Override
    public void onVideoPlaySucc() {
        if (succReported) {
            return;
        }
        succReported = true;

        String eventName = "play_succ";
        AdClickTracker.track(eventName, pluginObject.getPlacement_id(), pluginObject.getUnitid(), this,
                configVer,
                getExtraParams() == null ? "" : this.getExtraParams().getReqId(),
                getExtraParams() == null ? "" : this.getExtraParams().getImpId(),
                getExtraParams() == null ? "" : this.getExtraParams().getCampaign_id() + "",
                getExtraParams() == null ? "" : this.getExtraParams().getCreative_id() + "",
                getPlayerType(), pluginObject.getImpressionExtend());

        AdVideo video = pluginObject.getVideo();
        if (video != null) {
            {
                // Sets the impf tracked flag and then fires the video's imp_trackers list.
                video.setImpfTracked(true);
            }
            NativeUtils.reportImpressions(AdSdkManager.getInstance().getConfig().getContext(), video.getImp_trackers());
        }
    }

    @Override
    public void show(Context context, NativeAdView view) {
        super.show(context, view);
    }

    /**
     * A fixed label passed with every playback tracking event.
     */
    public String getPlayerType() {
        return "loacal_player";
    }

}
