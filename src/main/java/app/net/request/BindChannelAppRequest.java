/*
 * Requests download details for an app under a given bind channel. create sends both values as
 * headers, with cache clearing turned off, and parseResponse logs the body and maps its "data"
 * object to AppDetails.
 */
package app.net.request;

import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.AppDetails;

import java.util.HashMap;

import app.net.CacheRequest;
import app.util2.LogUtils;

public class BindChannelAppRequest extends CacheRequest<AppDetails> {

    public BindChannelAppRequest(Builder builder) {
        super(builder);
    }

    public static BindChannelAppRequest create(String appId, String bindChannel, Callback<AppDetails> callback) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("app_id", appId);
        headers.put("bind_channel", bindChannel);
        Builder<AppDetails> mBuilder = new Builder<AppDetails>();
        // The path is the shared ApiPaths.downloadAddressPath rather than one built from the app
        // id, so the id travels only in the headers.
        mBuilder.setMd5(ApiPaths.downloadAddressPath);
        mBuilder.setHeaders(headers);
        mBuilder.setCallback(callback);
        mBuilder.setClearCache(false);
        return new BindChannelAppRequest(mBuilder);
    }

    @Override
    public AppDetails parseResponse(okhttp3.Response response, String content) throws Exception {
        LogUtils.logInfo(content);
        JsonObject jsonObject = parseJson(content).getAsJsonObject();
        JsonObject dataObject = jsonObject.getAsJsonObject("data");
        // A reply without a "data" object yields null instead of an empty AppDetails.
        if (dataObject == null)
            return null;

        return JsonHelper.fromJson(dataObject, AppDetails.class);
    }
}
