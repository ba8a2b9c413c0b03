/*
 * Builds an AppNetConfig from the package name, AppRequestSpec as parameter provider and the
 * shared SecureStringDecoder, then passes it to a new NetworkManager through onConfigReceived.
 * AppRequestSpec fills in only the language and the POST method; every other field is null or
 * empty.
 */
package app.sdk.setup;

import android.content.Context;

import app.network.SecureStringDecoder;

import com.ixnobex.feature.network.NetworkManager;
import com.ixnobex.feature.network.publish.config.AppNetConfig;
import com.mobile.indiapp.common.NineAppsApplication;

import core.lib.common.util.device.DeviceUtils;

import java.util.Map;

import network.request2.RequestSpec;

/**
 * Sets up the network layer at the app's start: its package as identity, the device's language
 * for every request, and the decoder of the server's encrypted fields.
 */
public final class NetworkInitializer {

    public static void initNetConfig() {
        Context context = NineAppsApplication.getContext();
        AppNetConfig config = new AppNetConfig.Builder(context.getPackageName())
                .configParamProvider(new AppRequestSpec())
                .configDecoder(SecureStringDecoder.getInstance())
                .build();
        // No reference to this manager is kept; the call matters only for what onConfigReceived
        // does with the config.
        new NetworkManager().onConfigReceived(config);
    }

    /**
     * The app's request parameters: the system language; nothing fixed, no extras.
     */
    public static class AppRequestSpec implements RequestSpec {
        @Override
        public String getHost() {
            // No host and an empty path: this spec adds no address of its own.
            return null;
        }

        @Override
        public String getPath() {
            return "";
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public Map<String, String> getHeaders() {
            // Headers, params, fixed params and extras are null, not empty maps.
            return null;
        }

        @Override
        public Map<String, String> getParams() {
            return null;
        }

        @Override
        public Map<String, String> getFixedParams() {
            return null;
        }

        @Override
        public String getLanguage() {
            // Asked of DeviceUtils on each call rather than stored here.
            return DeviceUtils.getSystemLanguage();
        }

        @Override
        public String getStyle() {
            return null;
        }

        @Override
        public String getRegion() {
            return null;
        }

        @Override
        public Map<String, String> getExtraParams() {
            return null;
        }
    }
}
