/*
 * Wraps a video ad that NativeVideoAdManager plays inside the card's media view. show() and
 * onAdAttached call setupPlayer, which moves the media view's content into a new container and
 * starts a manager on it. onAdDetached destroys the MediaPlayerCore in that container and shows
 * the cover, so the next attach finds no player and sets one up again. Impression callbacks resume
 * or pause playback, and clicks on the player toggle it. The player field and containerRef carry
 * the state between these calls.
 */
package ad.nativead.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ads.AdLog2;
import app.ads.AdSdkManager;

import com.ixnobex.feature.ad.mediator.publish.ExtraParams;
import com.ixnobex.feature.ad.mediator.publish.MediaView;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.sdk.R;
import com.ixnobex.feature.adshark.impl.NativeAd;
import com.ixnobex.library.player.MediaPlayerCore;

import java.lang.ref.WeakReference;

import ad.nativevideo.NativeVideoAdManager;

public class NativeVideoAdObject extends NativeVideoAd {

    /**
     * Created by setupPlayer, replaced on each setup, and null after destroy().
     */
    public NativeVideoAdManager player;
    /**
     * Set by onVideoPlayComplete and never reset here. It is reported only while a manager exists.
     */
    public boolean playComplete = false;
    /**
     * Held weakly, so once the container has been collected, attach and detach return without
     * doing anything.
     */
    public WeakReference<FrameLayout> containerRef;

    public NativeVideoAdObject(AdPluginObject object, final NativeAd nativeAd, AdRequestInfo requestInfo, String platform) {
        super(object, nativeAd, requestInfo, platform);
    }

    @Override
    public String getPlayerType() {
        // The same value is reported as the play scene in getExtraParams.
        return "native";
    }

    @Override
    public void destroy() {
        super.destroy();
        // After release the field is null, so later impression and click callbacks skip the
        // manager.
        if(player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public ExtraParams getExtraParams() {
        ExtraParams params = super.getExtraParams();
        params.setCreative_type(1);
        if(player != null) {
            params.setPlayComplete(playComplete);
            params.setPlaySecond(player.getCurrentPosition());
            params.setPlay_sence(getPlayerType());
        }
        return params;
    }


    @Override
    public void onAdAttached(View skAdView) {
        if(skAdView == null) return;
        FrameLayout mediaView = (MediaView) skAdView.findViewById(R.id.ad_media);
        if(mediaView == null) return;
        if(containerRef == null) return;
        FrameLayout container = containerRef.get();
        if(container == null) return;
        // Setup is repeated only when this object's container is still a direct child of the media
        // view and has lost its MediaPlayerCore, as happens after onAdDetached. A media view
        // holding some other container is left alone.
        boolean attached = false;
        for(int i = 0; i < mediaView.getChildCount(); i ++) {
            if(container == mediaView.getChildAt(i)) {
                attached = true;
                break;
            }
        }
        if(!attached) {
            return;
        }
        boolean hasPlayer = false;
        for(int i = 0; i < container.getChildCount(); i ++) {
            View view = container.getChildAt(i);
            if(view instanceof MediaPlayerCore) {
                hasPlayer = true;
                break;
            }
        }
        if(!hasPlayer) {
            // Only a NativeAdView can be set up, because setupPlayer looks up its media view.
            if(skAdView instanceof NativeAdView) {
                setupPlayer((NativeAdView) skAdView);
            }
        }
    }

    @Override
    public void onAdDetached(View skAdView) {
        if(skAdView == null) return;
        if(containerRef == null) return;
        FrameLayout container = containerRef.get();
        if(container == null) return;
        // Only the first MediaPlayerCore is destroyed and removed, and the manager then shows its
        // cover in its place.
        for(int i = 0; i < container.getChildCount(); i ++) {
            View view = container.getChildAt(i);
            if(view instanceof MediaPlayerCore) {
                MediaPlayerCore player = (MediaPlayerCore) container.getChildAt(i);
                player.destroy();
                container.removeView(player);
                this.player.showCover();
                break;
            }
        }
    }

    @Override
    public void onImpressionCallback(boolean impressed) {
        // Without a manager the callback does nothing. Otherwise an impression resumes playback
        // and losing it pauses playback.
        if(player != null) {
            if(impressed) {
                player.resume();
                AdLog2.i("autoplay", "start play");
            }else {
                player.pause();
                AdLog2.i("autoplay", "stop play");
            }
        }
    }

    @Override
    public boolean onVideoAdClick(View clickedView) {
        // Only clicks on the player view are consumed, and only while a manager exists. They
        // toggle playback and still run the parent's click handling. Every other click returns
        // false.
        if(clickedView instanceof MediaPlayerCore) {
            if (player != null) {
                player.togglePlayback();
                super.onVideoAdClick(clickedView);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onVideoPlayComplete() {
        super.onVideoPlayComplete();
        // The parent's completion handling runs first, and the flag is set afterwards.
        playComplete = true;
    }

    /**
     * Moves the children of the previous container, if it still exists on this card's screen, or
     * else of the media view into a fresh container. The fresh container replaces the media view's
     * contents and gets a new manager. Playback starts only when the SDK config has a context.
     */
    public final void setupPlayer(NativeAdView skAdView) {
        final FrameLayout mediaView = (MediaView) skAdView.findViewById(R.id.ad_media);
        if(mediaView == null) return;
        ViewGroup container = mediaView;
        // The old container is reused only while it still exists and shares the ad view's context.
        // Otherwise the media view's own children are moved instead.
        if(containerRef != null && containerRef.get() != null && containerRef.get().getContext() == skAdView.getContext()) {
            container = containerRef.get();
        }
        FrameLayout newContainer = new FrameLayout(skAdView.getContext());
        nativeAd.setVideoCallback(this);
        // Taking index 0 each time moves every child in order, because each removal shifts the
        // rest down.
        while(container.getChildCount() > 0) {
            View view = container.getChildAt(0);
            container.removeView(view);
            newContainer.addView(view);
        }
        // When the media view itself was the source it is already empty here, so this call only
        // detaches an old container.
        mediaView.removeAllViews();
        mediaView.addView(newContainer);
        containerRef = new WeakReference<>(newContainer);
        player = new NativeVideoAdManager(newContainer, pluginObject, this);
        // Playback needs the config's context. Without one, the manager exists but nothing is
        // started.
        if(AdSdkManager.getInstance().getConfig().getContext() != null) {
            player.startPlayback(AdSdkManager.getInstance().getConfig().getContext(), null, pluginObject.getVideo().getUrl());
        }
        // If the manager has no player view, no click listener is set.
        FrameLayout playerView = player.getPlayer();
        // 播放器视图的点击交给 nativeAd 处理
        if(playerView != null) {
            playerView.setOnClickListener(nativeAd);
        }
    }

    @Override
    public void show(Context context, NativeAdView skAdView) {
        super.show(context, skAdView);
        // The parent's show runs first, then setupPlayer builds the container and manager for this
        // view.
        setupPlayer(skAdView);
    }

}
