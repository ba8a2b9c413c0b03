/*
 * Adapts the native ad plugin to the mediator's adapter interface. requestAd builds a NativeAd and
 * an AdPluginRequest from the request info and starts loading, and the plugin's callbacks reach
 * NativeAdListenerAdapter. Load results are posted to the main thread. There convertAdObjects
 * wraps each plugin ad through AdObjectFactory and records it in adObjects by its unique id. Later
 * click, impression and close events look up their ad object in that map before notifying the
 * mediator's listener. setAdPlugin has to run before requestAd for the plugin to be attached to
 * the new NativeAd.
 */
package ad.nativead.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.ads.AdLog2;
import app.ads.AdSdkManager;
import app.ads.cache.AdCache;
import app.ads.report.AdClickReporter;
import app.ads.filter.AdDownloadFilter;
import ad.request.AdContentConverter;

import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.plugin.AdPluginRequest;
import com.ixnobex.feature.ad.plugin.ApiAdEntity;
import com.ixnobex.feature.ad.plugin.IAdPluginCallback;
import com.ixnobex.feature.ad.plugin.INativeAdPlugin;
import com.ixnobex.feature.adshark.impl.NativeAd;
import com.ixnobex.feature.adshark.impl.NativeAdListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NativeAdAdapter2 implements IAdAdapter {
    public NativeAd nativeAd;
    /**
     * Maps each plugin ad's unique id to its wrapper. When an id is seen twice, only the later
     * wrapper is kept.
     */
    public HashMap<String, NativeApiAd> adObjects = new HashMap<>();
    public INativeAdPlugin adPlugin;
    /**
     * Static, so every adapter instance posts load results to the same main-looper handler.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public String platform;

    public NativeAdAdapter2(String platform) {
        this.platform = platform;
    }

    @Override
    public void requestAd(Context context, AdRequestInfo requestInfo, IAdAdapterListener requestListener) {
        // Each request gets its own listener adapter bound to its request info and mediator
        // listener. Results therefore reach the caller that asked for them, even after nativeAd
        // has been replaced.
        NativeAdListener adListener = new NativeAdListenerAdapter(this, requestListener, requestInfo);
        // Each request replaces nativeAd. A result is converted against whichever NativeAd is
        // current when its task runs.
        nativeAd = new NativeAd(context, adListener);
        nativeAd.setAdPlugin(adPlugin);
        AdPluginRequest request = new AdPluginRequest();
        // The request fields come straight from requestInfo: the count becomes the maximum number
        // of ads, and the request params are converted to ad content.
        request.setUnitid(requestInfo.getUnitid());
        request.setMaxCount(requestInfo.getCount());
        request.setExtra(requestInfo.getExtra());
        request.setPackageName(context.getPackageName());
        request.setContent(AdContentConverter.toAdContent(requestInfo.getRequestParams()));
        request.setRequestId(requestInfo.getReqId());
        request.setCallback(new IAdPluginCallback() {

            @Override
            public void onFailure(int code, String msg) {
                if(adListener != null) {
                    adListener.onAdLoadFailed(code, msg);
                }

            }

            @Override
            public void onResponseAll(ApiAdEntity adEntity) {

            }

            @Override
            public void onResponse(List<AdPluginObject> pluginObj) {
                if(adListener != null) {
                    adListener.onAdLoaded(pluginObj);
                }
            }

        });
        nativeAd.load(request);
    }

    public void setAdPlugin(INativeAdPlugin adPlugin) {
        this.adPlugin = adPlugin;
    }

    public final LinkedList<IAdObject> convertAdObjects(List<AdPluginObject> adObjectList, NativeAd nativeAd, AdRequestInfo requestInfo) {
        // Null or empty input returns null rather than an empty list, and that null is what
        // onLoadSuccess receives.
        if(adObjectList == null || adObjectList.isEmpty())return null;
        LinkedList<IAdObject> convertObjects = new LinkedList<>();
        for(int i = 0; i < adObjectList.size(); i ++) {
            AdPluginObject object = adObjectList.get(i);
            // Null entries are skipped here but stay in the list that is cached below.
            if(object == null) continue;
            // An ad without its own request id inherits the id of this request.
            if(TextUtils.isEmpty(object.getReq_id())) {
                object.setReq_id(requestInfo.getReqId());
            }
            AdDownloadFilter.instance.addToFilter(object);
            // Each ad gets its own NativeAd, built from the one passed in. The placement id is set
            // on the plugin object only after wrapping.
            NativeApiAd nativeApiAd = AdObjectFactory.createAdObject(object, new NativeAd(nativeAd), requestInfo, platform);
            object.setPlacement_id(requestInfo.getPlaceId());
            adObjects.put(object.getUniqueId(), nativeApiAd);
            convertObjects.add(nativeApiAd);
        }
        // The full plugin list, including any skipped null entries, is cached under the placement
        // id.
        AdCache.getInstance().put(requestInfo.getPlaceId(), adObjectList);
        return convertObjects;
    }

    /**
     * Bridges plugin events to the mediator listener. Load results move to the main thread through
     * the two task classes, while click, download, impression and close events are handled on
     * whatever thread the plugin uses.
     */
    private class NativeAdListenerAdapter implements NativeAdListener {

        private final NativeAdAdapter2 adapter;
        private final IAdAdapterListener listener;
        private final AdRequestInfo info;

        private class LoadSuccessTask implements Runnable {
            private final NativeAdListenerAdapter listenerAdapter;
            private final List objects;

            LoadSuccessTask(NativeAdListenerAdapter listenerAdapter, List objects) {
                this.listenerAdapter = listenerAdapter;
                this.objects = objects;
            }

            @Override
            public void run() {
                // Reads the enclosing listener adapter's listener. Conversion happens here on the
                // main thread, so adObjects is filled before onLoadSuccess sees the objects.
                if(listener != null) {
                    listener.onLoadSuccess(listenerAdapter.adapter.convertAdObjects(objects, listenerAdapter.adapter.nativeAd, listenerAdapter.info));
                }
            }
        }

        private class LoadErrorTask implements Runnable {

            private final NativeAdListenerAdapter listenerAdapter;
            private final int code;
            private final String message;

            LoadErrorTask(NativeAdListenerAdapter listenerAdapter, int code, String message) {
                this.listenerAdapter = listenerAdapter;
                this.code = code;
                this.message = message;
            }

            @Override
            public void run() {
                if(listener != null) {
                    // The code and message are forwarded unchanged.
                    listener.onLoadError(code, message);
                }
            }
        }

        NativeAdListenerAdapter(NativeAdAdapter2 adapter, IAdAdapterListener requestListener, AdRequestInfo requestInfo) {
            this.adapter = adapter;
            this.listener = requestListener;
            this.info = requestInfo;
        }

        @Override
        public void onAdLoaded(List<AdPluginObject> adObjectList) {
            // Both load outcomes are posted, so the mediator listener hears them on the main
            // looper whichever thread the plugin calls back on.
            mainHandler.post(new LoadSuccessTask(this, adObjectList));
        }

        @Override
        public void onAdLoadFailed(int errorCode, String message) {
            mainHandler.post(new LoadErrorTask(this, errorCode, message));
        }

        @Override
        public void onAdClick(AdPluginObject adObj) {
            if(listener != null) {
                // An unknown id passes null to onClicked. The click is reported with the ad's
                // bundle, request id and impression id in either case.
                listener.onClicked(adapter.adObjects.get(adObj.getUniqueId()));
            }
            AdClickReporter.getInstance().report(adObj.getApp_bundle(), adObj.getReq_id(), adObj.getImp_id());
        }

        @Override
        public void onAdNeedDownload(AdPluginObject adObj, String clickUrl) {
            // Silent ads already in the download filter are dropped. Other ads go on only when the
            // click URL is non-empty.
            if("1".equals(adObj.getIs_silent())) {
                if(AdDownloadFilter.instance.isFiltered(adObj)) {
                    return;
                }
            }
            if(TextUtils.isEmpty(clickUrl)) return;
            if(adObj == null) return;
            // The icon falls back from the app icon to the icon image URL, then to "". For
            // example, an ad with no app icon but with an icon image yields that image's URL.
            String iconUrl = adObj.getApp_icon();
            if(TextUtils.isEmpty(iconUrl)) {
                iconUrl = adObj.getIcon() == null ? "" : adObj.getIcon().getUrl();
            }
            if(TextUtils.isEmpty(iconUrl)) {
                iconUrl = "";
            }
            String appName = adObj.getApp_name();
            // The name falls back from the app name to the title, then to "".
            if(TextUtils.isEmpty(appName)) {
                appName = adObj.getTitle();
            }
            if(TextUtils.isEmpty(appName)) {
                appName = "";
            }
            // The download is started through the SDK config with the fixed labels "ad_mediator"
            // and "api_ad" plus the ad's tracking ids.
            AdSdkManager.getInstance().getConfig()
                    .startDownload(clickUrl, appName, adObj.getApp_bundle(), iconUrl, adObj.getApp_ver(), "ad_mediator", "api_ad", adObj.getCreative_id(), adObj.getReq_id(), adObj.getImp_id(), adObj.getPlacement_id());
        }

        @Override
        public void onAdImpression(AdPluginObject adObj) {
            NativeApiAd nativeApiAd = adapter.adObjects.get(adObj.getUniqueId());
            // preloadDone makes onImpressed fire only once per wrapped ad. Repeat impressions and
            // unknown ids are ignored.
            if(listener != null && nativeApiAd != null && !nativeApiAd.preloadDone) {
                listener.onImpressed(nativeApiAd);
                nativeApiAd.preloadDone = true;
            }
        }

        @Override
        public void onAdClosed(AdPluginObject adObj) {
            AdLog2.i("AdLoader", "onAdClosed");
            if(listener != null) {
                // The close is reported with false as the second argument, and with null for an
                // unknown id.
                listener.onAdClosed(adapter.adObjects.get(adObj.getUniqueId()), false);
            }
        }
    }
}
