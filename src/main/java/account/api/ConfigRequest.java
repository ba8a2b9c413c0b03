/*
 * Requests the login config and maps the reply to a ConfigResponse. create takes the endpoint from
 * LoginInfo, or a built-in one when either part is empty, and records that choice in the static
 * fallbackMode flag. sendRequest reads the flag: in fallback mode it signs the parameters and
 * enqueues a raw OkHttp request itself, otherwise it defers to the base class. parseJson unwraps
 * the decoded data payload of a successful reply.
 */
package account.api;

import android.text.TextUtils;

import network.CommonConfig;
import network.request.EncryptedJsonRequest;
import app.base.core.service.locator.ServiceLocator;
import app.login2.LoginInfo;
import app.game.account.codec.ResponseDecoder;
import app.game.account.common.util.ErrorLog;
import com.belsanex.login.base.RunTime;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.network.okhttp.BaseAppRequest;
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;
import com.ixnobex.feature.network.okhttp.NetCacheControl;
import com.ixnobex.feature.network.okhttp.OkHttpRequest;
import okhttp3.Request;

import java.util.HashMap;
import java.util.Map;

public class ConfigRequest extends EncryptedJsonRequest<ConfigResponse> {
    // Set when no endpoint is configured and the built-in config endpoint is used
    public static boolean fallbackMode;

    public ConfigRequest(BaseAppRequest.Builder<ConfigResponse> builder) {
        super(builder);
    }

    public static ConfigRequest create(boolean isTestServer,
                                       BaseRequestWrapper.ResponseListener<ConfigResponse> listener) {
        BaseAppRequest.Builder<ConfigResponse> builder = new BaseAppRequest.Builder<>();

        // The host comes from getRegion and the path from getRefreshToken. TextUtils.isEmpty
        // treats null as empty, so if either is missing both are replaced, and a configured host
        // is never paired with the built-in path.
        LoginInfo loginInfo = ServiceLocator.get(LoginInfo.class);
        String host = loginInfo.getRegion();
        String path = loginInfo.getRefreshToken();
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            // The flag is static and shared by all instances, so sendRequest acts on whatever the
            // latest create call set.
            fallbackMode = true;

            if (isTestServer) {
                host = "http://203.0.113.10:8009/";
            } else {
                host = "https://api.service.example/";
            }
            path = "api/appconfig/config/get";
        } else {
            fallbackMode = false;
        }

        builder.serverUrl(host).suffixUrl(path);
        builder.listener(listener);

        Map<String, String> params = new HashMap<>();
        params.put("group", "login");
        // Fallback mode adds anm alongside the group parameter.
        if (fallbackMode) {
            params.put("anm", "vgame");
        }

        builder.method(OkHttpRequest.Method.POST);
        // Sets the builder's encrypt flag, which none of the other create methods here set.
        builder.encrypt = true;
        builder.params(params);
        builder.cache(NetCacheControl.newNoCache());

        return new ConfigRequest(builder);
    }

    @Override
    public void sendRequest() {
        if (fallbackMode) {
            // No configured endpoint: request the built-in config URL directly
            try {
                final Map<String, String> fullParams = CommonConfig.signParams(this.allParams, false);

                String url;
                if (RunTime.debug) {
                    url = CommonConfig.buildUrl("http://203.0.113.10:8009/", "api/appconfig/config/get", fullParams);
                } else {
                    url = CommonConfig.buildUrl("https://api.service.example/", "api/appconfig/config/get", fullParams);
                }

                // No method is set, so OkHttp's default GET is used. FORCE_NETWORK skips the HTTP
                // cache.
                final Request.Builder reqBuilder = new Request.Builder();
                reqBuilder.url(url);
                reqBuilder.tag(this);
                reqBuilder.cacheControl(okhttp3.CacheControl.FORCE_NETWORK);
                enqueueRequest(reqBuilder.build());
            } catch (Exception e) {
                // Signing or URL failures are logged and turned into an onFailure call with null
                // arguments instead of escaping sendRequest.
                ErrorLog.logThrowable(e);
                onFailure(null, null);
            }
        } else {
            super.sendRequest();
        }
    }

    @Override
    public ConfigResponse parseJson(String json) {
        try {
            JsonElement e = mJsonParser.parse(json);
            // A missing status counts as success. On success the data element is decoded by
            // ResponseDecoder and mapped, and missing or JSON-null data yields null. Any other
            // status, e.g. {"status":0,"msg":...}, maps the whole body. Parse errors return null.
            if (!e.getAsJsonObject().has("status") || e.getAsJsonObject().get("status").getAsInt() == 1) {
                JsonElement dataEl = null;

                if (e.getAsJsonObject().has("data")) {
                    dataEl = e.getAsJsonObject().get("data");
                }
                if (dataEl != null && !dataEl.isJsonNull()) {
                    String dataString = ResponseDecoder.decode(dataEl.toString());
                    ConfigResponse response = mGson.fromJson(dataString, new TypeToken<ConfigResponse>() {
                    }.getType());
                    if (response != null) {
                        // Forced to 1 because status was read from the outer object, not from the
                        // decoded payload the result was built from.
                        response.setStatus(1);
                    }
                    return response;
                }

                return null;
            } else {
                return mGson.fromJson(json, getResultType());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Hands a raw OkHttp request to the client wrapper with this request as the callback, as the
     * fallback branch of sendRequest needs.
     */
    public final void enqueueRequest(Request request) {
        mHttpClientWrapper.enqueue(request, this);
    }
}
