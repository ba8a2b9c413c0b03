/*
 * Public entry point for remote config, used through the single instance: init hands the setting
 * to the IPC helper and then to the presenter, and reads and fetches are delegated to the
 * presenter.
 */
package remoteconfig.api;

import com.ixnobex.feature.remoteconfig.ConfigPresenter;
import com.ixnobex.feature.remoteconfig.ipc.IPCHelper;

import app.config.value.ConfigUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteConfigManager {

    public final static RemoteConfigManager instance = new RemoteConfigManager();

    public final void init(@NotNull ConfigSetting configSetting) {
        IPCHelper.INSTANCE.init(configSetting);
        ConfigPresenter.Companion.init(configSetting);
    }


    @Nullable
    public final ConfigItem getConfigItem(@NotNull String sectionKey, @NotNull String functionKey) {
        // Throws AssertionError if init has not been called; fetchConfig has no such check.
        ConfigUtils.assertCondition(ConfigPresenter.Companion.getConfigSetting(), "please call init method first");
        return ConfigPresenter.Companion.getConfigItem(sectionKey, functionKey);
    }

    public final void fetchConfig(@NotNull FetchListener fetchListener) {
        ConfigPresenter.Companion.fetchConfig(fetchListener);
    }

}
