package app.config.remote;

import com.ixnobex.feature.remoteconfig.ConfigPresenter;

/**
 * Asks for a remote config update (once set up, the config fetches its changed sections).
 */
public final class ConfigLoader {

    public static void load() {
        ConfigPresenter.Companion.fetch();
    }
}
