package app.ads;

import android.content.Context;

import app.base.core.service.locator.ServiceLocator;
import app.net.host.HostUrls;

import com.ixnobex.feature.ad.mediator.publish.AdConfig;
import com.ixnobex.feature.ad.mediator.publish.ISPAdManager;

/**
 * Starts the ad SDK: the app's side (AppAdInfoProvider) and the mediator with its adapter
 * factory, reading its placements from the ad server on the store's API host.
 */
public class AdSdkInitializer {

    public static final String MEDIATION_CONFIG_PATH = "/api/adserver/mediation/get/";

    public static void init(Context context) {
        AdSdkManager.getInstance().setConfig(new AppAdInfoProvider(context));
        ISPAdManager adManager = ServiceLocator.get(ISPAdManager.class);
        if (adManager == null) {
            return;
        }
        adManager.initAd(new AdConfig.Builder()
                .setAdAdapterFactory(new MediatorAdapterFactory(context))
                .setConfigUrl(HostUrls.getApiBaseUrl() + MEDIATION_CONFIG_PATH)
                .build());
    }
}
