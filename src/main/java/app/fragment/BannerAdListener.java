/*
 * Receives the ad plugin's callbacks for one banner tap. Only onAdNeedDownload does anything: it
 * opens the app detail screen for the ad's AppDetails, using the owning fragment's activity and
 * the same tracking parameter that BannerAdClickListener reports. The other callbacks are left
 * empty.
 */
package app.fragment;

import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.adshark.impl.NativeAdListener;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;

import app.track.TrackHelper;

import java.util.List;

public class BannerAdListener implements NativeAdListener {

    public final BannerAdClickListener clickListener;

    public BannerAdListener(BannerAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAdLoaded(List<AdPluginObject> list) {

    }

    @Override
    public void onAdLoadFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onAdClick(AdPluginObject pluginObject) {

    }

    @Override
    public void onAdNeedDownload(final AdPluginObject pluginObject, String source) {
        // The fragment and details are read through the click listener, so the detail screen
        // starts from whatever activity the fragment holds when this callback arrives.
        BannerAdClickListener listener = clickListener;
        AppDetailActivity.startDetail(
                listener.fragment.activity, listener.details, true, TrackHelper.appendNewAdType("1020_0_0_0_0"));
    }

    @Override
    public void onAdImpression(AdPluginObject pluginObject) {
    }

    @Override
    public void onAdClosed(AdPluginObject pluginObject) {

    }

}
