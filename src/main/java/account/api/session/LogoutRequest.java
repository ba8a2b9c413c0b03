/*
 * Logs out the session for an access token and maps the reply to a LogoutResponse. create resolves
 * the endpoint, adds the token to the common parameters and posts without caching. parseJson maps
 * the whole body.
 */
package account.api.session;

import android.text.TextUtils;

import network.request.EncryptedJsonRequest;
import app.base.core.service.locator.ServiceLocator;
import app.login2.LoginInfo;
import com.google.gson.JsonElement;
import com.ixnobex.feature.network.okhttp.BaseAppRequest;
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;
import com.ixnobex.feature.network.okhttp.NetCacheControl;
import com.ixnobex.feature.network.okhttp.OkHttpRequest;

import java.util.Map;

public class LogoutRequest extends EncryptedJsonRequest<LogoutResponse> {
    public LogoutRequest(BaseAppRequest.Builder<LogoutResponse> builder) {
        super(builder);
    }

    public static LogoutRequest create(boolean isTestServer, String accessToken,
                                       BaseRequestWrapper.ResponseListener<LogoutResponse> listener) {
        final BaseAppRequest.Builder<LogoutResponse> builder = new BaseAppRequest.Builder<>();

        LoginInfo loginInfo = ServiceLocator.get(LoginInfo.class);
        String host = loginInfo.getRegion();
        // The path comes from getAddress. An empty host or path swaps both for the built-in logout
        // endpoint.
        String path = loginInfo.getAddress();

        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            if (isTestServer) {
                host = "http://203.0.113.10:8009/api/accounts/";
            } else {
                host = "https://api.service.example/api/accounts/";
            }
            path = "account/logout";
        }
        builder.serverUrl(host).suffixUrl(path);
        builder.listener(listener);

        Map<String, String> params = EncryptedJsonRequest.getCommonParams();

        params.put("token", accessToken);

        builder.params(params);
        builder.cache(NetCacheControl.newNoCache());
        builder.method(OkHttpRequest.Method.POST);

        return new LogoutRequest(builder);
    }

    @Override
    public LogoutResponse parseJson(String json) {
        try {
            JsonElement e = mJsonParser.parse(json);
            // Both branches map the full body onto getResultType, so the server's status is kept
            // as sent and no data element is decoded. Only a parse error, such as a non-object
            // body or non-numeric status, yields null.
            if (!e.getAsJsonObject().has("status") || e.getAsJsonObject().get("status").getAsInt() == 1) {
                return mGson.fromJson(json, getResultType());
            } else {
                return mGson.fromJson(json, getResultType());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
