/*
 * Loads native ads through the plugin and wraps each result for the mediation listener. requestAd
 * creates a NativeAdEventListener and a NativeAd, builds a plugin request, and sets a callback
 * that caches the response and forwards the ad list or a failure to the event listener. The
 * success task then calls buildAdObjects, which wraps each plugin object in a NativeApiAd and
 * records it in adObjects by unique id. The event listener uses that map to turn later click,
 * close and impression callbacks back into wrappers. The main handler is static and shared by
 * every instance.
 */
package ad.nativead.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.ads.cache.AdCache;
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

/**
 * Advertising request service
 */
public class NativeAdAdapter implements IAdAdapter {

    /**
     * Posts load callbacks to the main thread
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Replaced on each requestAd call and read back by NativeLoadSuccessTask through getNativeAd.
     */
    public NativeAd nativeAd;
    /**
     * Filled only by buildAdObjectList; a later ad with the same unique id replaces the earlier
     * entry, and nothing in this class removes entries.
     */
    public HashMap<String, NativeApiAd> adObjects = new HashMap<>();

    /**
     * Passed to AdObjectFactory for each wrapper built here.
     */
    public String adSource;

    public INativeAdPlugin adPlugin;

    public void setAdPlugin(INativeAdPlugin plugin){
        this.adPlugin = plugin;
    }

    public NativeAdAdapter(String adsource) {
        adSource = adsource;
    }

    @Override
    public void requestAd(final Context context, final AdRequestInfo info, IAdAdapterListener listener) {
        // The event listener is created first because the NativeAd constructor takes it.
        NativeAdEventListener eventListener = new NativeAdEventListener(this, listener, info);
        nativeAd = new NativeAd(context, eventListener);
        nativeAd.setAdPlugin(adPlugin);

        AdPluginRequest request = new AdPluginRequest();

        request.setUnitid(info.getUnitid());
        request.setMaxCount(info.getCount());
        request.setExtra(info.getExtra());
        request.setPackageName(context.getPackageName());
        request.setContent(AdContentConverter.toAdContent(info.getRequestParams()));
        request.setRequestId(info.getReqId());
        request.setCallback(new IAdPluginCallback() {
            @Override
            public void onResponseAll(ApiAdEntity adEntity) {
                /* put response to cache. */
                AdCache.getInstance().put(info.getPlaceId(), adEntity);

                List<AdPluginObject> adPluginObjects = adEntity.ads;

                // A null or empty ad list is sent down the same failure path with code 11 and the
                // message "return null".
                if (adPluginObjects == null || adPluginObjects.isEmpty()) {
                    onFailure(11, "return null");
                } else {
                    if (eventListener != null) {
                        eventListener.onAdLoaded(adPluginObjects);
                    }
                }
            }

            // Results arrive only through onResponseAll; this per-list callback is ignored.
            @Override
            public void onResponse(List<AdPluginObject> list) {
                /* No use */
            }

            @Override
            public void onFailure(int code, String msg) {

                if (eventListener != null) {
                    eventListener.onAdLoadFailed(code, msg);
                }
            }
        });
        // Loading starts only after the request is fully set up, callback included.
        nativeAd.load(request);
    }

    /**
     *
     * @param adPluginObjects pluginObject list
     * @param nativeAd plugin ad
     * @return ad wrapper list
     */
    public final LinkedList<IAdObject> buildAdObjectList(List<AdPluginObject> adPluginObjects, NativeAd nativeAd, AdRequestInfo info) {
        // Gives an empty list, never null, when there are no plugin objects.
        LinkedList<IAdObject> adObjectList = new LinkedList<>();
        if (adPluginObjects == null || adPluginObjects.isEmpty()) {
            return adObjectList;
        }

        for (int i = 0; i < adPluginObjects.size(); i++) {
            AdPluginObject adObject = adPluginObjects.get(i);
            // Null entries are skipped, so the result can be shorter than the input list.
            if (adObject == null)
                continue;

            // A request id already set in the object is kept; only an empty one is filled from
            // info.
            if (TextUtils.isEmpty(adObject.getReq_id())) {
                adObject.setReq_id(info.getReqId());
            }

            // Filter registration lets onAdNeedDownload later recognise these ads.
            AdDownloadFilter.instance.addToFilter(adObject);

            // Each wrapper gets its own NativeAd built from the shared one. The factory also
            // chooses the wrapper type, such as the video variant.
            NativeApiAd adInfo = AdObjectFactory.createAdObject(adObject, new NativeAd(nativeAd), info, adSource);
            adObject.setPlacement_id(info.getPlaceId());

            // Keyed by unique id so event callbacks, which carry only the plugin object, can find
            // the wrapper.
            adObjects.put(adObject.getUniqueId(),adInfo);

            adObjectList.add(adInfo);
        }
        return adObjectList;
    }

    public static NativeAd getNativeAd(NativeAdAdapter adapter) {
        return adapter.nativeAd;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static HashMap getAdObjects(NativeAdAdapter adapter) {

        return adapter.adObjects;
    }

    /**
     * A raw-typed static bridge that NativeLoadSuccessTask uses to call buildAdObjectList.
     */
    public static LinkedList buildAdObjects(NativeAdAdapter adapter, List pluginObjects, NativeAd nativeAd, AdRequestInfo info) {
        return adapter.buildAdObjectList(pluginObjects, nativeAd, info);
    }


}
