/*
 * Turns a mediation AdRequestInfo into a plugin request, loads it as an ApiInterstitialAd, and
 * later wraps the loaded result for the listener. requestAd copies the request fields, binds a new
 * InterstitialAdEventListener to this adapter and starts loading. That listener's success task
 * then calls back into convertToPluginObject and buildAdObjects. The static main handler is shared
 * by every instance and is the route by which load results reach the main thread.
 */
package ad.nativead.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.ads.filter.AdDownloadFilter;
import ad.request.AdContentConverter;

import com.ixnobex.feature.ad.mediator.interstitial.impl.api.ApiInterstitialAd;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdInterstitial;
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.plugin.AdPluginRequest;
import com.ixnobex.feature.ad.plugin.INativeAdPlugin;

import java.util.LinkedList;

public class InterstitialAdapter implements IAdAdapter {

    /**
     * Posts load callbacks to the main thread
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Passed unchanged into each ApiInterstitialAd created by this adapter.
     */
    public String adSource;

    /**
     * Read at requestAd time, so a later setAdPlugin call affects only later requests.
     */
    public INativeAdPlugin adPlugin;

    public InterstitialAdapter(String adsource) {
        adSource = adsource;
    }

    public void setAdPlugin(INativeAdPlugin plugin) {
        this.adPlugin = plugin;
    }

    @Override
    public void requestAd(final Context context, final AdRequestInfo info, IAdAdapterListener listener) {
        AdPluginRequest request = new AdPluginRequest();

        request.setUnitid(info.getUnitid());
        request.setMaxCount(info.getCount());
        request.setExtra(info.getExtra());
        request.setRequestId(info.getReqId());
        // The request params are converted to the plugin's content form by AdContentConverter.
        request.setContent(AdContentConverter.toAdContent(info.getRequestParams()));
        request.setPackageName(context.getPackageName());

        // A new event listener for each request keeps this request's info and listener paired with
        // its own callbacks.
        InterstitialAdEventListener eventListener = new InterstitialAdEventListener(this, listener, info);

        final ApiInterstitialAd ad = new ApiInterstitialAd(adPlugin, request, eventListener,
                info.getConfigVer(), info.getPlaceId(), adSource, info);

        ad.loadAd();
    }

    /**
     * @param adPluginObject plugin object of the loaded ad
     * @param adObject       loaded interstitial ad
     * @return ad wrapper list
     */
    public final LinkedList<IAdObject> buildAdObjectList(AdPluginObject adPluginObject, ApiInterstitialAd adObject, AdRequestInfo info) {

        // Either argument being null gives null, not an empty list. So when the original ad is not
        // an AdPluginObject, toPluginObject returns null and onLoadSuccess receives null.
        if (adPluginObject == null || adObject == null) {
            return null;
        }

        LinkedList<IAdObject> adObjectList = new LinkedList<>();

        // The placement id is always overwritten from info. The request id is filled only when
        // empty, so a value already present in the plugin object is kept.
        adPluginObject.setPlacement_id(info.getPlaceId());

        if (TextUtils.isEmpty(adPluginObject.getReq_id())) {
            adPluginObject.setReq_id(info.getReqId());
        }
        // Registering the object here lets later onAdNeedDownload checks on the same ad find it in
        // the filter.
        AdDownloadFilter.instance.addToFilter(adPluginObject);

        // The returned list always holds exactly one element, the interstitial itself.
        adObjectList.add(adObject);

        return adObjectList;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * A static bridge that InterstitialLoadSuccessTask uses to reach this adapter's list building.
     */
    public static LinkedList buildAdObjects(InterstitialAdapter adapter, AdPluginObject pluginObject, ApiInterstitialAd nativeAd, AdRequestInfo info) {
        return adapter.buildAdObjectList(pluginObject, nativeAd, info);
    }

    public final AdPluginObject toPluginObject(IAdInterstitial adInterstitial) {
        if (adInterstitial == null || adInterstitial.getOriginalAd() == null) {
            return null;
        }

        Object currentOriginal = adInterstitial.getOriginalAd();

        // An original ad of any other type also gives null rather than throwing.
        if (!(currentOriginal instanceof AdPluginObject)) {
            return null;
        }

        return (AdPluginObject) currentOriginal;
    }

    public static AdPluginObject convertToPluginObject(InterstitialAdapter adapter, IAdInterstitial adInterstitial) {
        return adapter.toPluginObject(adInterstitial);
    }

}
