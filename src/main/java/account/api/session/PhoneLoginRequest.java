/*
 * Logs in with a phone number, national code and SMS code and maps the reply to a
 * PhoneLoginResponse. create resolves the endpoint and posts those values with the common
 * parameters, without caching. parseJson decodes the data payload of a successful reply and keeps
 * its decoded text on the returned user.
 */
package account.api.session;

import android.text.TextUtils;

import network.request.EncryptedJsonRequest;
import app.base.core.service.locator.ServiceLocator;
import app.login2.LoginInfo;
import app.game.account.codec.ResponseDecoder;
import com.belsanex.login.model.GameCenterUser;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.network.okhttp.BaseAppRequest;
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;
import com.ixnobex.feature.network.okhttp.NetCacheControl;
import com.ixnobex.feature.network.okhttp.OkHttpRequest;

import java.util.Map;

public class PhoneLoginRequest extends EncryptedJsonRequest<PhoneLoginResponse> {
    public PhoneLoginRequest(BaseAppRequest.Builder<PhoneLoginResponse> builder) {
        super(builder);
    }

    public static PhoneLoginRequest create(boolean isTestServer, String phoneNumber,
                                           String nationalCode, String smsCode,
                                           BaseRequestWrapper.ResponseListener<PhoneLoginResponse> listener) {
        BaseAppRequest.Builder<PhoneLoginResponse> builder = new BaseAppRequest.Builder<>();

        LoginInfo loginInfo = ServiceLocator.get(LoginInfo.class);
        String host = loginInfo.getRegion();
        // The path comes from getPhone. An empty host or path swaps both for the built-in login
        // endpoint under api/accounts/.
        String path = loginInfo.getPhone();

        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            if (isTestServer) {
                host = "http://203.0.113.10:8009/api/accounts/";
            } else {
                host = "https://api.service.example/api/accounts/";
            }
            path = "account/login";
        }
        builder.serverUrl(host).suffixUrl(path);
        builder.listener(listener);

        Map<String, String> params = EncryptedJsonRequest.getCommonParams();

        params.put("phone", phoneNumber);
        params.put("national_code", nationalCode);
        params.put("sms_code", smsCode);

        builder.params(params);
        builder.cache(NetCacheControl.newNoCache());
        builder.method(OkHttpRequest.Method.POST);

        return new PhoneLoginRequest(builder);
    }

    @Override
    public PhoneLoginResponse parseJson(String json) {
        try {
            JsonElement e = mJsonParser.parse(json);
            // No status key counts as success. Missing or JSON-null data gives null. Other
            // statuses map the whole body onto getResultType so error fields survive. Parse
            // failures give null.
            if (!e.getAsJsonObject().has("status") || e.getAsJsonObject().get("status").getAsInt() == 1) {
                JsonElement dataEl = null;

                if (e.getAsJsonObject().has("data")) {
                    dataEl = e.getAsJsonObject().get("data");
                }
                if (dataEl != null && !dataEl.isJsonNull()) {
                    // Decoded once, and the same string is both mapped and stored as the user's
                    // raw info.
                    String dataString = ResponseDecoder.decode(dataEl.toString());
                    PhoneLoginResponse response = mGson.fromJson(dataString, new TypeToken<PhoneLoginResponse>() {
                    }.getType());
                    if (response != null) {
                        // Forced to 1 since status was read from the outer object, not from the
                        // decoded payload.
                        response.setStatus(1);
                        GameCenterUser user = response.getUser();
                        // A payload without userInfo leaves user null, so raw info is only set
                        // when a user was parsed.
                        if (user != null) {
                            user.setRawInfo(dataString);
                        }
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
