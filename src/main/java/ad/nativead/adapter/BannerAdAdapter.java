/*
 * Loads banner ads for the mediator and hands them back as PluginBannerAd objects. requestAd
 * builds an AdPluginRequest from the AdRequestInfo and loads it through a new BannerAd; the plugin
 * callback passes results to an inner NativeAdListener. For a successful load, the first image of
 * the first ad is prefetched before the whole batch is wrapped and delivered on the main thread; a
 * failed prefetch becomes a load error instead. Each wrapper is stored in adObjectMap by unique
 * id, so later close, impression and click events from the plugin can be mapped back to the object
 * the caller holds.
 */
package ad.nativead.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.plugin.AdPluginRequest;
import com.ixnobex.feature.ad.plugin.ApiAdEntity;
import com.ixnobex.feature.ad.plugin.IAdPluginCallback;
import com.ixnobex.feature.ad.plugin.INativeAdPlugin;
import com.ixnobex.feature.adshark.impl.NativeAdListener;
import com.ixnobex.feature.adshark.impl.banner.BannerAd;
import com.ixnobex.library.base.imageload.ImageLoadOptions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import app.ads.AdLog2;
import app.ads.AdSdkManager;
import app.ads.filter.AdDownloadFilter;
import ad.request.AdContentConverter;
import app.ads.report.AdClickReporter;
import app.core.image.ImageLoader;
import app.core.image.ImageLoaderManager;
import app.core.image.LoadListener;

public class BannerAdAdapter implements IAdAdapter {

    /**
     * Handed to each BannerAd created in requestAd, so only a plugin set before a request reaches
     * that request.
     */
    private INativeAdPlugin adPlugin;
    private String adPlatform;
    /**
     * Replaced on every requestAd call. deliverAds reads it when its posted task runs, not when
     * the request started.
     */
    private BannerAd bannerAd;
    /**
     * Static and bound to the main looper, so load results and load errors reach the adapter
     * listener on the UI thread, whichever thread the plugin or image loader called back on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled in buildAdObjects and read by the close, impression and click callbacks. An id that
     * was never delivered yields null: onAdClosed and onAdClick pass that null on, while
     * onAdImpression skips it.
     */
    private HashMap<String, PluginBannerAd> adObjectMap = new HashMap<>();

    public BannerAdAdapter(String platform) {
        this.adPlatform = platform;
    }

    @Override
    public void requestAd(final Context context, final AdRequestInfo requestInfo, final IAdAdapterListener adapterListener) {
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onAdLoadFailed(int code, String msg) {
                deliverError(code, msg, adapterListener);
            }

            @Override
            public void onAdLoaded(List<AdPluginObject> adObjects) {
                loadFirstImageThenDeliver(adObjects, adapterListener, requestInfo);
            }

            @Override
            public void onAdClosed(AdPluginObject pluginObject) {
                AdLog2.i("AdLoader", "onAdClosed");
                if (adapterListener != null) {
                    adapterListener.onAdClosed(adObjectMap.get(pluginObject.getUniqueId()), false);
                }
            }

            @Override
            public void onAdImpression(AdPluginObject pluginObject) {
                PluginBannerAd adObject = adObjectMap.get(pluginObject.getUniqueId());
                // The impressed flag is set after the first report, so repeated impression events
                // for the same wrapper reach the listener once.
                if (adapterListener != null && adObject != null && !adObject.impressed) {
                    adapterListener.onImpressed(adObject);
                    adObject.impressed = true;
                }
            }

            @Override
            public void onAdClick(AdPluginObject pluginObject) {
                if (adapterListener != null) {
                    adapterListener.onClicked(adObjectMap.get(pluginObject.getUniqueId()));
                }
                // The click is reported even when no adapter listener is attached.
                AdClickReporter.getInstance().report(pluginObject.getApp_bundle(), pluginObject.getReq_id(), pluginObject.getImp_id());
            }

            @Override
            public void onAdNeedDownload(AdPluginObject pluginObject, String downloadUrl) {
                // A silent download ("1") that AdDownloadFilter rejects is dropped before anything
                // starts; other downloads skip the filter. Objects are added to the filter in
                // buildAdObjects.
                if ("1".equals(pluginObject.getIs_silent())) {
                    //判断是否静默下载
                    if (AdDownloadFilter.instance.isFiltered(pluginObject)) {
                        return;
                    }
                }
                // The icon falls back from app_icon to the icon URL and then to "", and the name
                // falls back from app_name to title and then to "", so startDownload never
                // receives null for either.
                if (!TextUtils.isEmpty(downloadUrl) && pluginObject != null) {
                    String iconUrl = pluginObject.getApp_icon();
                    if (TextUtils.isEmpty(iconUrl)) {
                        iconUrl = pluginObject.getIcon() == null ? "" : pluginObject.getIcon().getUrl();
                    }
                    if (TextUtils.isEmpty(iconUrl)) {
                        iconUrl = "";
                    }
                    String appName = pluginObject.getApp_name();
                    if (TextUtils.isEmpty(appName)) {
                        appName = pluginObject.getTitle();
                    }
                    if (TextUtils.isEmpty(appName)) {
                        appName = "";
                    }
                    String imp_id = pluginObject.getImp_id();
                    AdSdkManager.getInstance().getConfig().startDownload(downloadUrl, appName, pluginObject.getApp_bundle(), iconUrl, pluginObject.getApp_ver(),
                            "ad_mediator", "api_ad",
                            pluginObject.getCreative_id(), pluginObject.getReq_id(), imp_id, pluginObject.getPlacement_id());
                }
            }
        };

        // A fresh BannerAd per request, wired to this request's listener before load is called.
        bannerAd = new BannerAd(context, adListener);
        bannerAd.setAdPlugin(adPlugin);

        // The requested count becomes the plugin's maximum count, and the request params are
        // converted by AdContentConverter.
        AdPluginRequest request = new AdPluginRequest();
        request.setUnitid(requestInfo.getUnitid());
        request.setMaxCount(requestInfo.getCount());
        request.setExtra(requestInfo.getExtra());
        request.setPackageName(context.getPackageName());
        request.setContent(AdContentConverter.toAdContent(requestInfo.getRequestParams()));
        request.setRequestId(requestInfo.getReqId());

        // Bridges plugin responses into adListener. onResponseAll is ignored, so only onResponse
        // and onFailure drive delivery.
        request.setCallback(new IAdPluginCallback() {
            @Override
            public void onResponseAll(ApiAdEntity apiAdEntity) {

            }

            @Override
            public void onResponse(List<AdPluginObject> result) {
                if (adListener != null) {
                    adListener.onAdLoaded(result);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (adListener != null) {
                    adListener.onAdLoadFailed(errorCode, msg);
                }
            }
        });

        bannerAd.load(request);
    }

    /**
     * Posts the error to the main thread; with a null listener the error is dropped.
     */
    private void deliverError(final int code, final String msg, final IAdAdapterListener adapterListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapterListener != null) {
                    adapterListener.onLoadError(code, msg);
                }
            }
        });
    }

    /**
     * A null or empty list, or a first ad with no images, is delivered at once. For an empty list
     * the listener gets onLoadSuccess(null), because buildAdObjects returns null. Otherwise only
     * the first image of the first ad is fetched: success delivers every ad, and failure turns the
     * whole batch into error 1110, even when other ads have images.
     */
    private void loadFirstImageThenDeliver(final List<AdPluginObject> objects, final IAdAdapterListener listener, final AdRequestInfo info) {
        if (objects == null || objects.isEmpty()) {
            deliverAds(objects, listener, info);
            return;
        }

        final AdPluginObject adObject = objects.get(0);

        if (adObject.getImage() == null || adObject.getImage().isEmpty()) {
            deliverAds(objects, listener, info);
            return;
        }

        ImageLoader loader = ((ImageLoaderManager) null).getInstance().getLoader();
        ImageLoadOptions.Builder builder = new ImageLoadOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.circleCrop(false);
        loader.load(adObject.getImage().get(0).getUrl(), builder.build(), new LoadListener() {
            @Override
            public void onLoadFail(String url, java.lang.Exception e) {
                deliverError(1110, "pic get errror", listener);
            }

            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                deliverAds(objects, listener, info);
            }
        });
    }

    /**
     * buildAdObjects runs inside the posted task, so adObjectMap is written on the main thread.
     */
    private void deliverAds(final List<AdPluginObject> objects, final IAdAdapterListener listener, final AdRequestInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadSuccess(buildAdObjects(objects, bannerAd, info));
                }
            }
        });
    }

    /**
     * Returns null for a null or empty list and skips null entries. A missing request id is filled
     * from requestInfo, and the placement id is always overwritten with the request's. Each object
     * is registered with the download filter, and a duplicate unique id replaces the earlier
     * wrapper in adObjectMap.
     */
    private LinkedList<IAdObject> buildAdObjects(List<AdPluginObject> objects, BannerAd plugin, AdRequestInfo requestInfo) {
        if (objects == null || objects.isEmpty()) {
            return null;
        }

        LinkedList<IAdObject> results = new LinkedList<>();

        for (int i = 0; i < objects.size(); i++) {
            AdPluginObject object = objects.get(i);
            if (object != null) {
                if (TextUtils.isEmpty(object.getReq_id())) {
                    //请求id为空，填充请求id
                    object.setReq_id(requestInfo.getReqId());
                }
                AdDownloadFilter.instance.addToFilter(object);
                object.setPlacement_id(requestInfo.getPlaceId());
                PluginBannerAd bannerAd = new PluginBannerAd(object, plugin, requestInfo.getConfigVer(), adPlatform, requestInfo);
                adObjectMap.put(object.getUniqueId(), bannerAd);

                results.add(bannerAd);
            }
        }

        return results;
    }

    public void setAdPlugin(INativeAdPlugin adPlugin) {
        this.adPlugin = adPlugin;
    }
}
