/*
 * Fetches the download pop-up configuration. buildRequest signs a single key parameter, targets
 * the portal host's /pop/download path and forces a network fetch. parseResponse maps the data
 * object of a code-200 reply into a PopDownloadConfig with Gson.
 */
package app.net.request;

import android.text.TextUtils;

import app.net.BaseRequest;
import app.net.RequestParams2;
import app.net.host.HostConfig;
import app.util2.UrlBuilder;

import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.PopDownloadConfig;

import java.util.HashMap;
import java.util.Map;

public class PopDownloadRequest extends BaseRequest {
    
    public PopDownloadRequest(int method, String url, Callback callback) {
        super(method, url, callback);
    }
    
    @Override
    public Object parseResponse(okhttp3.Response body, String source) throws Exception {
        return parsePopDownloadConfig(source);
    }
    
    public final PopDownloadConfig parsePopDownloadConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // There is no catch in this parser, so text that is not a JSON object, or a missing code
        // field, throws to the caller of parseResponse instead of returning null.
        JsonObject root = jsonParser.parse(json).getAsJsonObject();
        if (root == null) {
            return null;
        }

        int status = root.get("code").getAsInt();
        if (status == 200) {
            JsonObject data = root.getAsJsonObject("data");
            if (data == null) {
                return null;
            }

            return gson.fromJson(data, PopDownloadConfig.class);
        }

        return null;
    }
    
    public static PopDownloadRequest buildRequest(Callback callback) {
        Map<String, String> params=new HashMap<>();
        params.put("key","download_pop");
        Map<String, String> signParams = RequestParams2.addSignedParams(params);
        params.putAll(signParams);
        String url = UrlBuilder.build(HostConfig.getPortalHost() + "/pop/download",params);
        PopDownloadRequest request = new PopDownloadRequest(1, url, callback);
        // FORCE_NETWORK tells OkHttp to skip its response cache, so each call goes to the server.
        request.cacheControl= okhttp3.CacheControl.FORCE_NETWORK;
        return request;
    }
}
