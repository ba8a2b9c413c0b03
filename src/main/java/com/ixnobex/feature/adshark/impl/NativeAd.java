package com.ixnobex.feature.adshark.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.plugin.AdPluginRequest;
import com.ixnobex.feature.ad.plugin.INativeAdPlugin;
import com.ixnobex.feature.adshark.utils.AdClickHelper;
import com.ixnobex.feature.adshark.utils.NativeUtils;

import java.util.List;

/**
 * Loads ads through a plugin and runs their views: the impression once the view is on screen,
 * clicks routed through AdClickHelper, and video events handed to the video callback.
 */
public class NativeAd implements View.OnClickListener {

    public Context context;
    public NativeAdListener listener;
    public INativeAdPlugin adPlugin;
    public IVideoCallback videoCallback;
    public AdPluginObject adObject;
    public View adView;
    public long lastClickMillis;
    public boolean impressed;

    public NativeAd(Context context, NativeAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A NativeAd for one ad of a loaded list, with the source's context, listener and plugin.
     */
    public NativeAd(NativeAd source) {
        this(source.context, source.listener);
        this.adPlugin = source.adPlugin;
    }

    public void setAdPlugin(INativeAdPlugin adPlugin) {
        this.adPlugin = adPlugin;
    }

    public NativeAdListener getListener() {
        return listener;
    }

    public void setVideoCallback(IVideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    public void load(AdPluginRequest request) {
        if (adPlugin == null) {
            if (request.getCallback() != null) {
                request.getCallback().onFailure(1, "no ad plugin");
            }
            return;
        }
        adPlugin.request(request);
    }

    /**
     * Binds an ad to its view: clicks on the view and on each of clickViews open the ad, and the
     * impression is reported once the view is attached and shown.
     */
    public void registerView(AdPluginObject adObject, final View adView, List<View> clickViews) {
        this.adObject = adObject;
        this.adView = adView;
        if (adView == null) {
            return;
        }
        adView.setOnClickListener(this);
        if (clickViews != null) {
            for (View view : clickViews) {
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (videoCallback != null) {
                    videoCallback.onAdAttached(v);
                }
                checkImpression(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (videoCallback != null) {
                    videoCallback.onAdDetached(v);
                }
            }
        });
        if (adView.isAttachedToWindow()) {
            checkImpression(adView);
        }
    }

    public void checkImpression(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                boolean shown = view.isShown();
                if (videoCallback != null) {
                    videoCallback.onImpressionCallback(shown);
                }
                if (shown && !impressed && adObject != null) {
                    impressed = true;
                    NativeUtils.reportImpressions(context, adObject);
                    if (listener != null) {
                        listener.onAdImpression(adObject);
                    }
                }
            }
        });
    }

    /**
     * A video ad may take the click for its player; any other click is reported once per valid
     * interval, opens the ad's link and is told to the NativeAdView's action listener.
     */
    @Override
    public void onClick(View view) {
        if (videoCallback != null && videoCallback.onVideoAdClick(view)) {
            return;
        }
        if (adObject == null || !NativeUtils.isClickValid(lastClickMillis)) {
            return;
        }
        lastClickMillis = System.currentTimeMillis();
        NativeUtils.reportClickedImpressions(context, adObject);
        String url = adObject.getLink();
        String cached = NativeUtils.getGpShortCurUrl(adObject.getUniqueId());
        if (adObject.isGpMarketAction() && !TextUtils.isEmpty(cached)) {
            url = cached;
        }
        AdClickHelper.newAdClickHelper(context).onAdClick(url, adObject, listener);
        // the screen that shows the ad in a NativeAdView hears that the ad was clicked
        if (adView instanceof NativeAdView && ((NativeAdView) adView).getOnAdActionListener() != null) {
            ((NativeAdView) adView).getOnAdActionListener().onClose(true);
        }
    }

    /**
     * Closing a shown ad.
     */
    public void close() {
        if (listener != null && adObject != null) {
            listener.onAdClosed(adObject);
        }
    }
}
