/*
 * Requests the installer entry of the remote config (platformId 1, key installer) and returns it
 * as an InstallerConfig. When the reply's data object has an installer member, that member is both
 * parsed and written back as JSON to app preferences under installer_config, keeping the last
 * received config. Otherwise nothing is stored and null is returned.
 */
package app.net.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.InstallerConfig;
import com.mobile.indiapp.common.NineAppsApplication;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.PrefsStore;

import java.util.HashMap;

public class InstallerConfigRequest extends CacheRequest<InstallerConfig> {
    public InstallerConfigRequest(Builder<InstallerConfig> builder) {
        super(builder);
    }

    public static InstallerConfigRequest create(BaseRequest.Callback<InstallerConfig> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platformId", "1");
        params.put("keys", "installer");
        Builder<InstallerConfig> builder = new Builder<>();
        builder.setMd5("/config.get");
        builder.setHeaders(params);
        builder.setCallback(callback);
        return new InstallerConfigRequest(builder);
    }

    @Override
    public InstallerConfig parseResponse(okhttp3.Response response, String responseText) throws Exception {
        JsonElement je = parseJson(responseText);
        if (je == null) {
            return null;
        }
        InstallerConfig installerConfig = null;
        JsonObject jsonData = je.getAsJsonObject().getAsJsonObject("data");
        // The code field is not read here; only the presence of data.installer decides whether
        // anything is parsed or stored.
        if (jsonData != null && jsonData.has("installer")) {
            JsonObject jobj = jsonData.getAsJsonObject("installer");
            installerConfig = gson.fromJson(jobj, InstallerConfig.class);
            PrefsStore.putStringInAppPrefs(NineAppsApplication.getContext(), "installer_config", gson.toJson(jobj));
        }
        return installerConfig;
    }
}
