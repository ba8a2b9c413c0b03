/*
 * Receives native ad callbacks from the NativeAd created in NativeAdAdapter.requestAd and passes
 * them to the mediation listener. Load results are posted to the main handler as
 * NativeLoadSuccessTask or NativeLoadErrorTask. Click, close and impression callbacks carry only
 * the plugin object, so each one looks up its wrapper in the adapter's adObjects map by unique id.
 * Download requests use the same icon and title fallbacks as the interstitial path, but the filter
 * applies only to silent ads.
 */
package ad.nativead.adapter;

import android.text.TextUtils;

import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.adshark.impl.NativeAdListener;

import app.ads.AdLog2;
import app.ads.AdSdkManager;
import app.ads.filter.AdDownloadFilter;
import app.ads.report.AdClickReporter;

import java.util.List;

public class NativeAdEventListener implements NativeAdListener {

    /**
     * Outer class, to get access to the outer class members
     */
    public final NativeAdAdapter adapter;
    /**
     * LoadAd listener
     */
    public final IAdAdapter.IAdAdapterListener listener;
    /**
     * Ad request information
     */
    public final AdRequestInfo info;

    public NativeAdEventListener(NativeAdAdapter adapter, IAdAdapter.IAdAdapterListener listener, AdRequestInfo info) {
        this.adapter = adapter;
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void onAdLoadFailed(int code, String error) {
        // Posting moves onLoadError onto the main thread.
        NativeAdAdapter.getMainHandler().post(new NativeLoadErrorTask(this, code, error));
    }

    @Override
    public void onAdLoaded(List<AdPluginObject> adPluginObjects) {
        // callback on the main thread
        NativeAdAdapter.getMainHandler().post(new NativeLoadSuccessTask(this, adPluginObjects));
    }

    @Override
    public void onAdClick(AdPluginObject adPluginObject) {
        // When the unique id is not in the map, onClicked receives null; the click is still
        // reported below.
        if (listener != null)
            listener.onClicked((IAdObject) NativeAdAdapter.getAdObjects(adapter).get(adPluginObject.getUniqueId()));

        // Click reported immediately
        AdClickReporter.getInstance().report(adPluginObject.getApp_bundle(), adPluginObject.getReq_id(), adPluginObject.getImp_id());
    }

    @Override
    public void onAdClosed(AdPluginObject adPluginObject) {
        AdLog2.i("AdLoader", "onAdClosed");
        // Close events are forwarded with false, and the wrapper may be null for an unknown id.
        if (listener != null)
            listener.onAdClosed((IAdObject) NativeAdAdapter.getAdObjects(adapter).get(adPluginObject.getUniqueId()), false);
    }

    @Override
    public void onAdImpression(AdPluginObject adPluginObject) {
        NativeApiAd adObject = (NativeApiAd) NativeAdAdapter.getAdObjects(adapter).get(adPluginObject.getUniqueId());
        // The preloadDone flag makes sure each wrapper's impression is forwarded at most once; ads
        // missing from the map are ignored.
        if (listener != null && adObject != null && !adObject.preloadDone) {
            listener.onImpressed(adObject);
            adObject.preloadDone = true;
        }
    }

    @Override
    public void onAdNeedDownload(AdPluginObject adPluginObject, String downloadUrl) {
        // Only ads whose is_silent value is "1" are checked against the download filter; all other
        // ads go on to the download.
        if ("1".equals(adPluginObject.getIs_silent()) && AdDownloadFilter.instance.isFiltered(adPluginObject)) {
            return;
        }
        // A download starts only when a url is present.
        if (!TextUtils.isEmpty(downloadUrl) && adPluginObject != null) {
            String adIcon;
            // The icon is app_icon, then the icon object's url, then "". For example, an empty
            // app_icon with an icon object whose url is null ends as "".
            if (TextUtils.isEmpty(adPluginObject.getApp_icon())) {
                if (adPluginObject.getIcon() == null) {
                    adIcon = "";
                } else {
                    adIcon = adPluginObject.getIcon().getUrl();
                }
            } else {
                adIcon = adPluginObject.getApp_icon();
            }

            if (TextUtils.isEmpty(adIcon)) {
                adIcon = "";
            }
            // The title falls back from app_name to title to "".
            String adTitle = adPluginObject.getApp_name();
            if (TextUtils.isEmpty(adTitle)) {
                adTitle = adPluginObject.getTitle();
            }
            if (TextUtils.isEmpty(adTitle)) {
                adTitle = "";
            }

            // The request, impression and placement ids let the downloader link the download to
            // this ad.
            AdSdkManager.getInstance().getConfig().startDownload(downloadUrl, adTitle, adPluginObject.getApp_bundle(),adIcon,adPluginObject.getApp_ver(),
                    "ad_mediator", "api_ad", adPluginObject.getCreative_id(),
                    adPluginObject.getReq_id(), adPluginObject.getImp_id(), adPluginObject.getPlacement_id());


        }
    }
}
