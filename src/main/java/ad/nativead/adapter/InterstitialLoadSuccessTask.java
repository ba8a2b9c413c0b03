/*
 * A Runnable that InterstitialAdEventListener.onAdLoaded posts to the main handler; on the main
 * thread it builds the ad list through the adapter and hands it to the listener's onLoadSuccess.
 */
package ad.nativead.adapter;

import com.ixnobex.feature.ad.mediator.interstitial.impl.api.ApiInterstitialAd;
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdInterstitial;
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject;

import java.util.LinkedList;

public class InterstitialLoadSuccessTask implements Runnable{
    public final InterstitialAdEventListener outer;
    public final IAdInterstitial loadAd;

    public InterstitialLoadSuccessTask(InterstitialAdEventListener outer, IAdInterstitial loadAd) {
        this.outer = outer;
        this.loadAd = loadAd;
    }

    @Override
    public void run() {
        // Callback to the call layer
        if (outer.listener != null && loadAd != null) {
            // loadAd is cast to ApiInterstitialAd. If its original ad is not an AdPluginObject,
            // the built list is null and onLoadSuccess receives null.
            LinkedList<IAdObject> adObjects = InterstitialAdapter.buildAdObjects(outer.adapter, InterstitialAdapter.convertToPluginObject(outer.adapter, loadAd),
                    (ApiInterstitialAd) loadAd, outer.info);
            outer.listener.onLoadSuccess(adObjects);
        }

    }
}
