/*
 * Holds the validated remote-config options: the Builder collects context, host, path, fetch
 * interval and an optional app-info provider, and the ConfigSetting constructor checks them, keeps
 * the application context, and fills in DefaultAppInfoProvider when no provider was given.
 * RemoteConfigManager.init hands it to the presenter, and request creation reads host and path
 * back from there.
 */
package remoteconfig.api;

import android.content.Context;

import app.config.value.ConfigUtils;
import app.config.value.DefaultAppInfoProvider;

import org.jetbrains.annotations.NotNull;

public final class ConfigSetting {

    @NotNull
    public final Context context;
    public final long fetchIntervalSeconds;
    public String host;
    public String path;
    public AppInfoProvider appInfoProvider;

    public final Context getContext() {
        return this.context;
    }

    public final long getFetchIntervalSeconds() {
        return this.fetchIntervalSeconds;
    }

    public final String getHost() {
        return this.host;
    }

    public final String getPath() {
        return this.path;
    }

    public final AppInfoProvider getAppInfoProvider() {
        return this.appInfoProvider;
    }

    public ConfigSetting(Builder settingBuilder) {
        // Each flag is true when the value is bad, since assertCondition throws on true; a null or
        // empty host or path, or an interval of zero or below, ends construction with
        // AssertionError.
        boolean hostMissing = settingBuilder.getHost() == null || settingBuilder.getHost().length() == 0;
        ConfigUtils.assertCondition(hostMissing, "serverHost can't empty!");
        boolean pathMissing = settingBuilder.getPath() == null || settingBuilder.getPath().length() == 0;
        ConfigUtils.assertCondition(pathMissing, "serverPath can't empty!");
        boolean intervalInvalid = settingBuilder.getFetchIntervalSeconds() <= 0;
        ConfigUtils.assertCondition(intervalInvalid, "ConfigSetting fetchIntervalInSeconds need > 0");
        // Storing the application context rather than the caller's context keeps the setting from
        // holding on to an Activity or other short-lived context.
        Context context = settingBuilder.getContext().getApplicationContext();
        this.context = context;
        this.host = settingBuilder.getHost();
        this.path = settingBuilder.getPath();
        this.fetchIntervalSeconds = settingBuilder.getFetchIntervalSeconds();
        AppInfoProvider appInfoProvider = settingBuilder.getAppInfoProvider();
        // The default provider is created with the application context and reads the app version
        // at this point.
        if (appInfoProvider == null) {
            appInfoProvider = new DefaultAppInfoProvider(this.context);
        }
        this.appInfoProvider = appInfoProvider;
    }

    public static final class Builder {
        @NotNull
        public final Context context;
        public String host;
        /**
         * The default interval is 30 * 60 = 1800 seconds, half an hour; the constructor assigns
         * the same value again.
         */
        public long fetchIntervalSeconds = 30 * 60;
        public String path;
        public AppInfoProvider appInfoProvider;

        @NotNull
        public final Builder setHost(@NotNull String host) {
            this.host = host;
            return this;
        }

        @NotNull
        public final Context getContext() {
            return this.context;
        }

        public final long getFetchIntervalSeconds() {
            return this.fetchIntervalSeconds;
        }

        public final String getHost() {
            return this.host;
        }

        public final String getPath() {
            return this.path;
        }

        public final AppInfoProvider getAppInfoProvider() {
            return this.appInfoProvider;
        }

        @NotNull
        public final Builder setFetchIntervalSeconds(long fetchIntervalInSeconds) {
            this.fetchIntervalSeconds = fetchIntervalInSeconds;
            return this;
        }

        @NotNull
        public final Builder setPath(@NotNull String path) {
            this.path = path;
            return this;
        }

        @NotNull
        public final ConfigSetting build() {
            return new ConfigSetting(this);
        }

        public Builder(@NotNull Context context) {
            this.context = context;
            this.fetchIntervalSeconds = 30 * 60;
        }
    }


}
