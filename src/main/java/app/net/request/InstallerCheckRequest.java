/*
 * Asks the server to check one APK, described by its package name, version code, signature MD5,
 * file MD5 and size, all sent as header parameters, and parses the reply into
 * InstallerCheckResult. The parsed data object is returned only when the reply's code is 200; an
 * unparseable body or any other code gives null.
 */
package app.net.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.InstallerCheckResult;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.LogUtils;

import java.util.HashMap;

public class InstallerCheckRequest extends CacheRequest<InstallerCheckResult> {
    public InstallerCheckRequest(Builder<InstallerCheckResult> builder) {
        super(builder);
    }

    public static InstallerCheckRequest create(String packageName, String versionCode, String signatureMd5, String md5, String size, BaseRequest.Callback<InstallerCheckResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("checkPackageName", packageName);
        params.put("checkVersionCode", versionCode);
        params.put("checkSignature", signatureMd5);
        params.put("checkMD5", md5);
        params.put("checkApkSize", size);
        Builder<InstallerCheckResult> builder = new Builder<>();
        builder.setMd5("/installer/check");
        builder.setHeaders(params);
        builder.setCallback(callback);
        return new InstallerCheckRequest(builder);
    }

    @Override
    public InstallerCheckResult parseResponse(okhttp3.Response response, String responseText) throws Exception {
        // The raw reply is logged before parsing, so it is visible even when parsing fails or the
        // code is not 200.
        LogUtils.logInfo(responseText);
        JsonElement je = parseJson(responseText);
        if (je == null) {
            return null;
        }
        JsonObject jobj = je.getAsJsonObject();
        // Expects a numeric code field; a reply without one throws here instead of returning null.
        // A code of 200 with no data object hands null to Gson, which returns null.
        if (jobj.get("code").getAsInt() == 200) {
            JsonObject jsonData = jobj.getAsJsonObject("data");
            InstallerCheckResult installerCheckResult = gson.fromJson(jsonData, InstallerCheckResult.class);
            return installerCheckResult;
        }
        return null;
    }
}
