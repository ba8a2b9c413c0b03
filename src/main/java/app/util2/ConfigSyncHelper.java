package app.util2;

import app.update.PortalConfigManager;

import remoteconfig.api.RemoteConfigManager;

/**
 * Brings the portal configuration up to date with the stored remote configuration, then with the
 * sections the server has changed since (the remote config's own poll comes only after its interval).
 */
public class ConfigSyncHelper {

    public static void syncConfig() {
        PortalConfigManager.getInstance().loadConfig();
        RemoteConfigManager.instance.fetchConfig(success -> {
            if (success) {
                PortalConfigManager.getInstance().loadConfig();
            }
        });
    }
}
