package app.util2;

import app.update.PortalConfigManager;

/**
 * Brings the portal configuration up to date with the stored remote configuration.
 */
public class ConfigSyncHelper {

    public static void syncConfig() {
        PortalConfigManager.getInstance().loadConfig();
    }
}
