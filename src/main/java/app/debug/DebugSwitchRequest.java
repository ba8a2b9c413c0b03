/*
 * Builds a cached request to the API host that asks whether debug mode is on and turns the reply
 * into a Boolean for the caller's callback. create assembles the request, and parseResponse maps
 * the JSON body's "debug" field to a result.
 */
package app.debug;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.net.host.HostConfig;
import okhttp3.Response;

public class DebugSwitchRequest extends CacheRequest<Boolean> {

    public DebugSwitchRequest(CacheRequest.Builder builder) {
        super(builder);
    }

    public static DebugSwitchRequest create(BaseRequest.Callback<Boolean> callback) {
        CacheRequest.Builder builder = new CacheRequest.Builder<>();
        Map<String, String> headers = new HashMap<>();
        headers.put("project", "appstore");
        builder.setUrl(HostConfig.getApiHost());
        builder.setMd5("/app_debug/");
        builder.setHeaders(headers);
        builder.setCallback(callback);
        return new DebugSwitchRequest(builder);
    }

    @Override
    public Boolean parseResponse(Response body, String bodyStr) throws Exception {
        JsonObject jsonObject = jsonParser.parse(bodyStr).getAsJsonObject();
        JsonElement jsonElement = jsonObject.get("debug");
        if (jsonElement != null) {
            // Only an integer 1 yields true; 0, any other number or a missing field gives false,
            // while a body that is not a JSON object or a non-numeric value makes parsing throw
            // out of this method.
            return jsonElement.getAsInt() == 1;
        } else {
            return false;
        }
    }
}
