package app.ad.popup;

import android.content.Context;
import android.view.View;

import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.adshark.impl.NativeAdListener;
import com.ixnobex.feature.adshark.utils.AdClickHelper;
import com.ixnobex.feature.adshark.utils.NativeUtils;

import app.ads.report.AdClickReporter;

/**
 * Impression and click reports of the ad an app item stands for: the impression once, when its
 * view is first on screen; each valid click reported and routed like the ad's own click.
 */
public class AdStaticsHelper {

    public boolean impressed;
    public long lastClickMillis;

    public void registerView(final View view, final AdPluginObject ad) {
        if (view == null || ad == null || impressed) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!impressed && view.isShown()) {
                    impressed = true;
                    NativeUtils.reportImpressions(view.getContext(), ad);
                    AdClickReporter.getInstance().onAdShow(ad.getApp_bundle(), ad.getReq_id(), ad.getImp_id());
                }
            }
        });
    }

    public void handleClick(View view, AdPluginObject ad, NativeAdListener listener) {
        if (view == null || ad == null || !NativeUtils.isClickValid(lastClickMillis)) {
            return;
        }
        lastClickMillis = System.currentTimeMillis();
        NativeUtils.reportClickedImpressions(view.getContext(), ad);
        AdClickHelper.newAdClickHelper(view.getContext()).onAdClick(ad.getLink(), ad, listener);
    }

    /**
     * The app of the ad is downloaded by the caller itself: only the click is reported.
     */
    public void reportDownload(Context context, AdPluginObject ad) {
        if (context == null || ad == null) {
            return;
        }
        NativeUtils.reportClickedImpressions(context, ad);
        AdClickReporter.getInstance().report(ad.getApp_bundle(), ad.getReq_id(), ad.getImp_id());
    }
}
