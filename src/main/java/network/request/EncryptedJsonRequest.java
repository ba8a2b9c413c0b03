/*
 * Parses JSON responses into T. When response decoding is enabled in the network config, it first
 * decrypts any "data" or "opdata" string field. sendRequest stamps the start time used for
 * latency. When log reporting is on, results go to NetLogHelper: failed calls from onFailure,
 * non-2xx responses from onResponse, and parsed bodies from logResponse, which takes the status
 * from the JSON.
 */
package network.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.ixnobex.feature.network.NetworkManager;
import com.ixnobex.feature.network.okhttp.BaseAppRequest;
import com.ixnobex.feature.network.publish.config.NetLogHelper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Response;
import okhttp3.Call;

import lib.core.feature.security.crypto.ResponseDecryptor;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class EncryptedJsonRequest<T> extends BaseAppRequest<T> {

    public static final String[] ENCRYPTED_FIELDS = {"data", "opdata"};

    public long startTime;
    public String apiPath;

    public EncryptedJsonRequest(BaseAppRequest.Builder<T> builder) {
        super(builder);
        apiPath = builder.suffixUrl;
    }

    /**
     * Only a parseable JSON body whose "status" is 1 counts as success. Here a missing status
     * reads as 0, so {} returns false.
     */
    public static boolean isSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.optInt("status");
            if (status == 1) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Map<String, String> getCommonParams() {
        return NetworkManager.getHeaders();
    }

    public String decryptField(String encryptedStr) {
        ResponseDecryptor decrypt = NetworkManager.getConfig().getDataCrypto();
        // Without a configured decryptor the field text is returned as is and then parsed as JSON.
        return decrypt != null ? decrypt.decrypt(encryptedStr) : encryptedStr;
    }

    public boolean isEncryptionEnabled() {
        return NetworkManager.getConfig().isDecodeRespEnable();
    }

    public String[] getEncryptedFields() {
        return ENCRYPTED_FIELDS;
    }

    /**
     * Reads T from the runtime class's generic superclass. It resolves to a concrete type only
     * when a subclass fixes it, for example an anonymous subclass of EncryptedJsonRequest<User>.
     */
    public Type getResultType() {
        return ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public void sendRequest() {
        startTime = System.currentTimeMillis();
        super.sendRequest();
    }

    @Override
    public String buildRequestUrl(BaseAppRequest.Builder<T> builder) {
        return super.buildRequestUrl(builder);
    }

    public T parseJson(String result) {
        JsonElement element = mJsonParser.parse(result);
        if (isEncryptionEnabled()) {
            for (String field : getEncryptedFields()) {
                // Example: in {"status":1,"data":"..."}, "data" is decrypted, parsed and put back
                // in place of the string, and "opdata" is skipped because it is absent. The top
                // level must be a JSON object.
                if (!TextUtils.isEmpty(field) && element.getAsJsonObject().has(field)) {
                    String decodeData = decryptField(element.getAsJsonObject().get(field).getAsString());
                    JsonElement s = mJsonParser.parse(decodeData);
                    element.getAsJsonObject().add(field, s);
                }
            }
        }
        return mGson.fromJson(element, getResultType());
    }

    @Override
    public final T parseResponse(Response response, String body) throws Exception {
        T result = parseJson(body);
        logResponse(body);
        return result;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        if (NetLogHelper.getInstance().isLogReportEnabled()) {
            // Elapsed time is recorded as 0, and the third flag is true only on this path.
            NetLogHelper.getInstance().recordResult(apiPath, false, true, 0L);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (NetLogHelper.getInstance().isLogReportEnabled()) {
            // Only unsuccessful responses are recorded here.
            if (!response.isSuccessful()) {
                NetLogHelper.getInstance().recordResult(apiPath, false, false, System.currentTimeMillis() - startTime);
            }
        }
        super.onResponse(call, response);
    }

    public final void logResponse(String response) {
        if (!NetLogHelper.getInstance().isLogReportEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(response)) {
            return;
        }
        // Defaults to 1, so a body with no status, or one that fails to parse, is recorded as
        // success, unlike in isSuccess.
        int status = 1;
        try {
            JsonElement element = mJsonParser.parse(response);
            status = element.getAsJsonObject().has("status") ? element.getAsJsonObject().get("status").getAsInt() : 1;
        } catch (Exception e) {
            e.printStackTrace();
            // 解析json 异常不影响正常使用
        }
        NetLogHelper.getInstance().recordResult(apiPath, status == 1 ? true : false, false, System.currentTimeMillis() - startTime);
    }

}
