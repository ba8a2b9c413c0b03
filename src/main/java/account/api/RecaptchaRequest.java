/*
 * Fetches a recaptcha key and token and maps the reply to a RecaptchaResponse. create resolves the
 * endpoint from LoginInfo or a built-in accounts URL and posts only the common parameters without
 * caching. parseJson decodes the data payload of a successful reply.
 */
package account.api;

import android.text.TextUtils;

import network.request.EncryptedJsonRequest;
import app.base.core.service.locator.ServiceLocator;
import app.login2.LoginInfo;
import app.game.account.codec.ResponseDecoder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.network.okhttp.BaseAppRequest;
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;
import com.ixnobex.feature.network.okhttp.NetCacheControl;
import com.ixnobex.feature.network.okhttp.OkHttpRequest;

import java.util.Map;

public class RecaptchaRequest extends EncryptedJsonRequest<RecaptchaResponse> {
    public RecaptchaRequest(BaseAppRequest.Builder<RecaptchaResponse> builder) {
        super(builder);
    }

    public static RecaptchaRequest create(boolean isTestServer,
                                          BaseRequestWrapper.ResponseListener<RecaptchaResponse> listener) {
        final BaseAppRequest.Builder<RecaptchaResponse> builder = new BaseAppRequest.Builder<>();

        LoginInfo loginInfo = ServiceLocator.get(LoginInfo.class);
        String host = loginInfo.getRegion();
        // The path comes from getSessionToken. If it or the host is empty, both fall back, and the
        // api/accounts/ prefix is carried in the host rather than the path.
        String path = loginInfo.getSessionToken();

        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            if (isTestServer) {
                host = "http://203.0.113.10:8009/api/accounts/";
            } else {
                host = "https://api.service.example/api/accounts/";
            }
            path = "recaptcha/get_recaptcha";
        }
        builder.serverUrl(host).suffixUrl(path);
        builder.listener(listener);

        // No request-specific parameters are added to the common ones.
        Map<String, String> params = EncryptedJsonRequest.getCommonParams();

        builder.params(params);
        builder.cache(NetCacheControl.newNoCache());

        builder.method(OkHttpRequest.Method.POST);

        return new RecaptchaRequest(builder);
    }

    @Override
    public RecaptchaResponse parseJson(String json) {
        try {
            JsonElement e = mJsonParser.parse(json);
            // No status key counts as success: data is decoded and mapped, or null is returned
            // when it is absent or JSON null. Another status maps the whole body so its error
            // fields are kept. Parse failures return null.
            if (!e.getAsJsonObject().has("status") || e.getAsJsonObject().get("status").getAsInt() == 1) {
                JsonElement dataEl = null;

                if (e.getAsJsonObject().has("data")) {
                    dataEl = e.getAsJsonObject().get("data");
                }
                if (dataEl != null && !dataEl.isJsonNull()) {
                    String dataString = ResponseDecoder.decode(dataEl.toString());
                    RecaptchaResponse response = mGson.fromJson(dataString, new TypeToken<RecaptchaResponse>() {
                    }.getType());
                    if (response != null) {
                        // Set to 1 because status was read from the outer object, not from the
                        // payload the result was built from.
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
}
