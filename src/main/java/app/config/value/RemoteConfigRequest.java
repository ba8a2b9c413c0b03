/*
 * Defines the config request: the factory builds an uncached POST to the configured host and path
 * with the common parameters plus section update times and a retry-wrapped listener, and parseJson
 * returns the response's data member passed through decryptField.
 */
package app.config.value;

import com.google.gson.JsonElement;
import com.ixnobex.feature.network.okhttp.BaseAppRequest;
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;
import com.ixnobex.feature.network.okhttp.NetCacheControl;
import com.ixnobex.feature.network.okhttp.OkHttpRequest;
import com.ixnobex.feature.remoteconfig.ConfigPresenter;

import java.util.Map;

import network.request.EncryptedJsonRequest;
import network.retry.RetryListener;
import remoteconfig.api.ConfigSetting;

/**
 * 远程配置接口
 *
 * 返回数据需要加密，需要加解密的请求使用此类
 */
public final class RemoteConfigRequest extends EncryptedJsonRequest<String> {

    public RemoteConfigRequest(BaseAppRequest.Builder<String> builder) {
        super(builder);
    }

    @Override
    public String parseJson(String responseJson) {
        JsonElement jsonElement = mJsonParser.parse(responseJson);
        // The response must be a JSON object with a string data member; if data is absent, get
        // returns null and this line throws before decryptField runs.
        String dataEncode = jsonElement.getAsJsonObject().get("data").getAsString();
        String dataDecode = decryptField(dataEncode);
        return dataDecode;
    }

    public static final Factory factory = new Factory();

    public static final class Factory {

        public RemoteConfigRequest createSectionRequest(String sectionUpdateTime,
                BaseRequestWrapper.ResponseListener<String> listener) {
            BaseAppRequest.Builder<String> builder = new BaseAppRequest.Builder<>();
            // Throws AssertionError when no setting is registered, so init must run before any
            // section request is created.
            ConfigUtils.assertCondition(ConfigPresenter.Companion.getConfigSetting(), "please call init method first");
            ConfigSetting setting = ConfigPresenter.Companion.getConfigSetting();
            builder.serverUrl(setting.getHost()).suffixUrl(setting.getPath());
            builder.method(OkHttpRequest.Method.POST);
            // With 2 retries the caller's listener sees a failure only after a third failed
            // attempt.
            listener = new RetryListener<String>(2, listener);
            builder.listener(listener);
            builder.needJsonParam(false);
            Map<String, String> params = getCommonParams();
            params.put("section_utimes", sectionUpdateTime);
            builder.params(params);
            builder.cache(NetCacheControl.newNoCache());
            return new RemoteConfigRequest(builder);
        }
    }

}
