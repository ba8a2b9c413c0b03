/*
 * Chooses an ad adapter by platform name. "ucads" and "appnext_sdk" go to their own factories, and
 * every other name goes to the plugin factory. The constructor reads AdSdkManager's config, so
 * setConfig must have been called first.
 */
package app.ads;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import ad.nativead.adapter.PluginAdapterFactory;
import ad.union.UnionAdapterFactory;
import ad.appnext.AppnextAdapterFactory;
import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapterFactory;

public class MediatorAdapterFactory implements IAdAdapterFactory {

    public Context context;
    public PluginAdapterFactory hostAdapter;

    public UnionAdapterFactory ucAdsFactory;
    public AppnextAdapterFactory appnextFactory;

    public MediatorAdapterFactory(Context context) {
        this.context = context;
        hostAdapter = new PluginAdapterFactory();
        // Catching Throwable means any failure while creating the factory, including a missing
        // class, leaves it null. createAdAdapter then returns null for that platform.
        try {
            ucAdsFactory = new UnionAdapterFactory(context);
        } catch (Throwable e) {
            ucAdsFactory = null;
        }

        // The Appnext factory is built only in debug mode on API 21 or higher. Otherwise every
        // "appnext_sdk" request gets null.
        if (AdSdkManager.getInstance().getConfig().isDebug()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    appnextFactory = new AppnextAdapterFactory(context);
                } catch (Throwable e) {
                    appnextFactory = null;
                }
            }
        }
    }

    @Override
    public IAdAdapter createAdAdapter(String platform, String unitId) {

        // A null or empty platform or unit id returns null before any factory is asked.
        if (TextUtils.isEmpty(unitId) || TextUtils.isEmpty(platform)) {
            return null;
        }
        // Names match case-insensitively, so "UCADS" also selects this branch.
        if (platform.equalsIgnoreCase("ucads")) {
            if (ucAdsFactory == null) {
                return null;
            }
            return ucAdsFactory.createAdapter(unitId);
        } else if (platform.equalsIgnoreCase("appnext_sdk")) {
            if (appnextFactory == null) {
                return null;
            }
            return appnextFactory.createAdapter(unitId);
        } else {
            if (hostAdapter == null) {
                hostAdapter = new PluginAdapterFactory();
            }
            return hostAdapter.createAdapter(platform, unitId);
        }
    }
}
