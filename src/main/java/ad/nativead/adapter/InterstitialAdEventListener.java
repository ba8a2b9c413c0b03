/*
 * Receives interstitial ad events from the ApiInterstitialAd created in
 * InterstitialAdapter.requestAd and passes them on to the mediation listener. Load success and
 * load failure are not delivered here; they are posted to the shared main-thread handler as
 * InterstitialLoadSuccessTask or InterstitialLoadErrorTask, and those tasks read the adapter,
 * listener and info fields held by this object. Click, close and impression events are forwarded
 * on the thread that calls them. Download requests are checked against the download filter, then
 * given icon and title fallbacks and handed to the configured downloader.
 */
package ad.nativead.adapter;

import android.text.TextUtils;

import com.ixnobex.feature.ad.mediator.interstitial.impl.api.ApiInterstitialAd;
import com.ixnobex.feature.ad.mediator.interstitial.impl.api.InterstitialListener;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdInterstitial;
import com.ixnobex.feature.ad.plugin.AdPluginObject;

import app.ads.AdSdkManager;
import app.ads.filter.AdDownloadFilter;
import app.ads.report.AdClickReporter;

public class InterstitialAdEventListener implements InterstitialListener {

    /**
     * Outer class, to get access to the outer class members
     */
    public final InterstitialAdapter adapter;
    /**
     * LoadAd listener
     */
    public final IAdAdapter.IAdAdapterListener listener;
    /**
     * Ad request information
     */
    public final AdRequestInfo info;

    public InterstitialAdEventListener(InterstitialAdapter adapter, IAdAdapter.IAdAdapterListener listener, AdRequestInfo info) {
        this.adapter = adapter;
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void onAdLoadFailed(int code, String error) {
        // Because the failure is posted, onLoadError reaches the listener on the main thread,
        // after this method has already returned.
        InterstitialAdapter.getMainHandler().post(new InterstitialLoadErrorTask(this, code, error));
    }

    @Override
    public void onAdLoaded(IAdInterstitial adInterstitial) {
        // callback on the main thread
        InterstitialAdapter.getMainHandler().post(new InterstitialLoadSuccessTask(this, adInterstitial));
    }

    @Override
    public void onAdClick(IAdInterstitial adInterstitial) {
        // The listener may be null; that only skips forwarding, and the click report below still
        // runs for any non-null ad.
        if (listener != null && adInterstitial != null) {
            listener.onClicked(adInterstitial);
        }
        if (adInterstitial != null) {
            // The cast needs the original ad to be an AdPluginObject; any other type throws
            // ClassCastException here.
            AdPluginObject adObject = (AdPluginObject) adInterstitial.getOriginalAd();
            AdClickReporter.getInstance().report(adObject.getApp_bundle(), adObject.getReq_id(), adObject.getImp_id());
        }
    }

    @Override
    public void onAdClosed(IAdInterstitial adInterstitial) {
        if (listener != null && adInterstitial != null)
            listener.onAdClosed(adInterstitial, false);
    }

    @Override
    public void onAdImpression(IAdInterstitial adInterstitial) {
        if (listener != null && adInterstitial != null) {
            listener.onImpressed(adInterstitial);
        }
    }

    @Override
    public void onAdNeedDownload(IAdInterstitial adInterstitial, String url) {
        if (adInterstitial != null) {
            AdPluginObject originObject = (AdPluginObject) adInterstitial.getOriginalAd();
            // Filtered ads return before any download starts, and this check runs for every
            // non-null interstitial, even when the url is empty.
            if (AdDownloadFilter.instance.isFiltered(originObject)) {
                return;
            }
        }

        // A download is started only for an ApiInterstitialAd with a non-empty url.
        if (!TextUtils.isEmpty(url) && adInterstitial != null && adInterstitial instanceof ApiInterstitialAd) {
            if(adInterstitial.getOriginalAd() == null){
                return;
            }
            AdPluginObject originObject = (AdPluginObject) adInterstitial.getOriginalAd();
            String adIcon;
            // The icon is app_icon when it is non-empty, otherwise the icon object's url,
            // otherwise "". For example, an empty app_icon with a null icon object gives "".
            if (TextUtils.isEmpty(originObject.getApp_icon())) {
                if (originObject.getIcon() == null) {
                    adIcon = "";
                } else {
                    adIcon = originObject.getIcon().getUrl();
                }
            } else {
                adIcon = originObject.getApp_icon();
            }

            // The icon object's url can itself be null or empty, so it is turned into "" here.
            if (TextUtils.isEmpty(adIcon)) {
                adIcon = "";
            }

            // The title is app_name, then title if that is empty, then "" if both are empty.
            String adTitle = originObject.getApp_name();
            if (TextUtils.isEmpty(adTitle)) {
                adTitle = originObject.getTitle();
            }
            if (TextUtils.isEmpty(adTitle)) {
                adTitle = "";
            }

            // The two fixed strings tag the download's source, and the ids let the downloader link
            // it to this ad's request and impression.
            AdSdkManager.getInstance().getConfig().startDownload(url, adTitle, originObject.getApp_bundle(), adIcon, originObject.getApp_ver(),
                    "ad_mediator", "api_ad", originObject.getCreative_id(),
                    originObject.getReq_id(), originObject.getImp_id(), originObject.getPlacement_id());

        }
    }
}
