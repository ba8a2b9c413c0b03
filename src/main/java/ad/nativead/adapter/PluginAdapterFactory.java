package ad.nativead.adapter;

import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapter;

import ad.request2.BannerAdPlugin;
import ad.request2.InterstitialAdPlugin;
import ad.request2.NativeAdPlugin;
import ad.request2.SimpleNativeAdPlugin;

/**
 * Adapters of the app's own ad server, one per ad format, each with the plugin that fetches it.
 * The "dsp" platform takes native ads from the welcome endpoint, any other from the adx endpoint.
 */
public class PluginAdapterFactory {

    public static final String PLATFORM_DSP = "dsp";

    public IAdAdapter createAdapter(String platform, String format) {
        if (format == null) {
            return null;
        }
        switch (format) {
            case "native":
                if (PLATFORM_DSP.equalsIgnoreCase(platform)) {
                    NativeAdAdapter adapter = new NativeAdAdapter(platform);
                    adapter.setAdPlugin(new NativeAdPlugin());
                    return adapter;
                }
                NativeAdAdapter2 adapter = new NativeAdAdapter2(platform);
                adapter.setAdPlugin(new SimpleNativeAdPlugin());
                return adapter;
            case "banner":
                BannerAdAdapter bannerAdapter = new BannerAdAdapter(platform);
                bannerAdapter.setAdPlugin(new BannerAdPlugin());
                return bannerAdapter;
            case "interstitial":
                InterstitialAdapter interstitialAdapter = new InterstitialAdapter(platform);
                interstitialAdapter.setAdPlugin(new InterstitialAdPlugin());
                return interstitialAdapter;
            default:
                return null;
        }
    }
}
