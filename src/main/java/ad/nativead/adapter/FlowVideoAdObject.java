/*
 * Wraps a video ad so an ad.nativevideo.NativeVideoAd player can play it. show() rebuilds the ad's
 * media view around a new container and creates that player. The impression callbacks then start
 * automatic playback after a one-second delay or stop it. Clicks are tracked and open detail
 * playback, and getExtraParams adds the player's progress to the reported parameters. The player
 * field links these methods: it is null until show() runs and again after destroy(), and each
 * method skips player work while it is null.
 */
package ad.nativead.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ads.AdLog2;
import app.ads.AdSdkManager;
import ad.nativevideo.AdClickTracker;

import com.ixnobex.feature.ad.mediator.publish.ExtraParams;
import com.ixnobex.feature.ad.mediator.publish.MediaView;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.sdk.R;
import com.ixnobex.feature.adshark.impl.AdImpressionHelper;
import com.ixnobex.feature.adshark.impl.NativeAd;
import com.ixnobex.library.player.MediaPlayerCore;

import java.lang.ref.SoftReference;
import java.util.Random;

public class FlowVideoAdObject extends NativeVideoAd  {

    /**
     * Holds the last scheduled autoplay task so that a later non-impression callback can cancel
     * it.
     */
    public Runnable autoPlayRunnable;
    /**
     * Created in show(). Its mode name is reported both as the player type and as the play scene.
     */
    public ad.nativevideo.NativeVideoAd player;
    /**
     * Holds the container built in show() softly, so the delayed autoplay task does nothing once
     * the container has been cleared.
     */
    public SoftReference<FrameLayout> containerRef;

    public FlowVideoAdObject(AdPluginObject object, NativeAd nativeAd, AdRequestInfo requestInfo, String platform) {
        super(object, nativeAd, requestInfo, platform);
    }

    @Override
    public String getPlayerType() {
        // Falls back to "flow" before show() has created a player and after destroy().
        return player != null ? player.getModeName() : "flow";
    }

    @Override
    public void destroy() {
        // Nulling the field after release keeps getExtraParams and the impression callbacks away
        // from the released player.
        super.destroy();
        if(player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public ExtraParams getExtraParams() {
        ExtraParams params = super.getExtraParams();
        // The creative type is set to 1 even without a player. Completion, position and scene are
        // only added once a player exists.
        params.setCreative_type(1);
        if(player != null) {
            params.setPlayComplete(player.isCompleted());
            params.setPlaySecond(player.getCurrentPosition());
            params.setPlay_sence(player.getModeName());
        }
        return params;
    }

    @Override
    public void onImpressionCallback(boolean impressed) {
        if(impressed) {
            // The task checks again at run time that the container is still referenced and passes
            // AdImpressionHelper.isShown. A card that left the screen during the delay therefore
            // does not start playing.
            autoPlayRunnable = new Runnable() {
                @Override
                public void run() {
                    if(containerRef == null) return;
                    FrameLayout container = containerRef.get();
                    if(container == null) return;
                    if(AdImpressionHelper.isShown(container, 2)) {
                        AdLog2.i("autoplay", "start play hash code : " + FlowVideoAdObject.this.hashCode());
                        if(player != null) {
                            player.startAuto();
                        }
                    }
                }
            };
            // Clearing every pending message first leaves only the new task queued. For example,
            // two impressions 500 ms apart start playback once, 1000 ms after the second one.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(autoPlayRunnable, 1000);
            AdLog2.i("autoplay", "ready to start play hash code : " + hashCode());
        }else {
            if(player != null) {
                AdLog2.i("autoplay", "stop play hash code : " + hashCode());
                // Losing the impression stops playback and cancels the autoplay task if it is
                // still pending.
                player.stopAuto();
            }
            if(handler != null) {
                handler.removeCallbacks(autoPlayRunnable);
                AdLog2.i("autoplay", "remove runnable is null : " + (autoPlayRunnable == null));
            }
        }
    }

    @Override
    public boolean onVideoAdClick(View clickedView) {
        // On the call-to-action buttons, a jump type of 1 returns false without tracking, which
        // leaves the click unhandled here. Every other click is tracked and starts detail
        // playback.
        if(clickedView.getId() == R.id.ad_call_to_action
                || clickedView.getId() == R.id.ad_progress_call_to_action) {
            if(pluginObject.getVideo().getAd_btn_jump_type() == 1) {
                return false;
            }
        }
        // Each null check and each value read calls getExtraParams again. The rendered flag is
        // false when no player exists.
        AdClickTracker.track("play_click", pluginObject.getPlacement_id(), pluginObject.getUnitid(), this, configVer,
                getExtraParams() == null ? "" : getExtraParams().getReqId(),
                getExtraParams() == null ? "" : getExtraParams().getImpId(),
                getExtraParams() == null ? "" : String.valueOf(getExtraParams().getCampaign_id()),
                getExtraParams() == null ? "" : String.valueOf(getExtraParams().getCreative_id()),
                player != null && player.isRendered(), pluginObject.getImpressionExtend());
        if(player != null) {
            player.startDetailPlay();
        }
        return true;
    }

    @Override
    public void show(Context context, NativeAdView skAdView) {
        super.show(context, skAdView);
        final FrameLayout mediaView = (MediaView) skAdView.findViewById(R.id.ad_media);
        // Without a media view the method returns early, so no player is created and autoplay has
        // no container to check.
        if(mediaView == null) return;
        nativeAd.setVideoCallback(this);
        MediaPlayerCore player = null;
        FrameLayout container = new FrameLayout(skAdView.getContext());
        // The loop needs no increment, because removing a child from the media view shifts the
        // next child to index 0. Children ahead of the first MediaPlayerCore move into the
        // container. That player and any children after it are then dropped by removeAllViews.
        for(int i = 0; i < mediaView.getChildCount(); ) {
            View view = mediaView.getChildAt(i);
            if(view instanceof MediaPlayerCore) {
                player = ((MediaPlayerCore) mediaView.getChildAt(i));
                break;
            }
            if(view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            container.addView(view);
        }
        mediaView.removeAllViews();
        mediaView.addView(container);
        containerRef = new SoftReference<>(container);
        // A MediaPlayerCore found above gets the video URL and is handed to the new player in
        // loadAd below.
        if(player != null) {
            player.setMediaUrl(new String[] {pluginObject.getVideo().getUrl()});
        }
        // The last argument is true only when the configured theme color equals this fixed value.
        this.player = new ad.nativevideo.NativeVideoAd(context, container, pluginObject, AdSdkManager.getInstance().getConfig().getThemeColor() == -14606047);
        this.player.setVideoCallback(this);
        String toastStr = (String) skAdView.getTag();
        // The token is stored in the ad view's tag, so later show() calls on the same view reuse
        // it instead of drawing a new random number.
        if (TextUtils.isEmpty(toastStr)) {
            toastStr = String.valueOf(new Random().nextInt());
            skAdView.setTag(toastStr);
        }
        this.player.loadAd(player, toastStr, new String[] {pluginObject.getVideo().getUrl()});
        this.player.setAdListener(nativeAd.getListener());
    }
}
