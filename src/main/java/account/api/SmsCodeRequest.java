/*
 * Asks the server to send an SMS code to a phone number and maps the reply to an SmsCodeResponse.
 * create resolves the endpoint, adds the phone, national code and recaptcha values to the common
 * parameters and posts them without caching. Unlike most requests here, parseJson maps the whole
 * body rather than a decoded data element.
 */
package account.api;

import android.text.TextUtils;

import network.request.EncryptedJsonRequest;
import app.base.core.service.locator.ServiceLocator;
import app.login2.LoginInfo;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.network.okhttp.BaseAppRequest;
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;
import com.ixnobex.feature.network.okhttp.NetCacheControl;
import com.ixnobex.feature.network.okhttp.OkHttpRequest;

import java.util.Map;

public class SmsCodeRequest extends EncryptedJsonRequest<SmsCodeResponse> {
    public SmsCodeRequest(BaseAppRequest.Builder<SmsCodeResponse> builder) {
        super(builder);
    }

    public static SmsCodeRequest create(boolean isTestServer, String phoneNumber, String nationalCode,
                                        String recaptchaToken, String recaptchaKey,
                                        BaseRequestWrapper.ResponseListener<SmsCodeResponse> listener) {
        BaseAppRequest.Builder<SmsCodeResponse> builder = new BaseAppRequest.Builder<>();

        LoginInfo loginInfo = ServiceLocator.get(LoginInfo.class);
        String host = loginInfo.getRegion();
        // The path comes from getLanguage. An empty host or path swaps both for the built-in
        // send_code endpoint.
        String path = loginInfo.getLanguage();

        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            if (isTestServer) {
                host = "http://203.0.113.10:8009/api/accounts/";
            } else {
                host = "https://api.service.example/api/accounts/";
            }
            path = "sms/send_code";
        }
        builder.serverUrl(host).suffixUrl(path);
        builder.listener(listener);

        Map<String, String> params = EncryptedJsonRequest.getCommonParams();

        // sms_hash takes a different fixed value on the test server.
        if (isTestServer) {
            params.put("sms_hash", "me_want:gamecenter_app");
        } else {
            params.put("sms_hash", "1");
        }
        params.put("phone", phoneNumber);
        params.put("national_code", nationalCode);
        // recaptcha_token carries the token argument, and recaptcha carries the key argument.
        params.put("recaptcha_token", recaptchaToken);
        params.put("recaptcha", recaptchaKey);

        builder.params(params);
        builder.cache(NetCacheControl.newNoCache());
        builder.method(OkHttpRequest.Method.POST);

        return new SmsCodeRequest(builder);
    }

    @Override
    public SmsCodeResponse parseJson(String json) {
        try {
            JsonElement e = mJsonParser.parse(json);
            // Success, or no status key, maps the full body and forces status to 1. Any other
            // status maps it via getResultType and keeps the server's status. Parse errors return
            // null.
            if (!e.getAsJsonObject().has("status") || e.getAsJsonObject().get("status").getAsInt() == 1) {
                SmsCodeResponse response = mGson.fromJson(json, new TypeToken<SmsCodeResponse>() {
                }.getType());
                if (response != null) {
                    response.setStatus(1);
                }
                return response;
            } else {
                return mGson.fromJson(json, getResultType());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
