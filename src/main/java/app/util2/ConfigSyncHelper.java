package app.util2;

import app.ad.popup.PopupAdManager;
import app.update.PortalConfigManager;

import remoteconfig.api.RemoteConfigManager;

/**
 * Brings the portal configuration up to date with the stored remote configuration, then with the
 * sections the server has changed since (the remote config's own poll comes only after its interval),
 * and reads the ad config that came with them (on a first start the start has none to read).
 */
public class ConfigSyncHelper {

    public static void syncConfig() {
        PortalConfigManager.getInstance().loadConfig();
        RemoteConfigManager.instance.fetchConfig(success -> {
            if (success) {
                PortalConfigManager.getInstance().loadConfig();
                PopupAdManager.init();
            }
        });
    }
}
