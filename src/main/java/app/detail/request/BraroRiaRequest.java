/*
 * Requests one page of BraroRia entries for a publishId from the /v3/app/detail/video path and
 * parses the reply. The factory sets the headers, cache flag, path and callback on a Builder.
 * parseResponse reads the data.videos array.
 */
package app.detail.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.appdetail.bean.BraroRia;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import okhttp3.Response;

public class BraroRiaRequest extends CacheRequest<List<BraroRia>> {

    public BraroRiaRequest(Builder builder) {
        super(builder);
    }

    /**
     * page and size are sent as decimal strings: page 2 and size 10 become "2" and "10". Neither
     * value is range-checked here, and publishId is put even when it is null.
     */
    public static BraroRiaRequest newBraroRiaRequest(BaseRequest.Callback callback, String publishId, int page, int size, boolean clearCache) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("publishId", publishId);
        headers.put("page", String.valueOf(page));
        headers.put("size", String.valueOf(size));

        Builder builder = new Builder();

        builder.setHeaders(headers);
        builder.setClearCache(clearCache);
        builder.setMd5("/v3/app/detail/video");

        builder.setCallback(callback);

        return new BraroRiaRequest(builder);
    }

    @Override
    public List<BraroRia> parseResponse(Response body, String json) throws Exception {
        try {
            JsonElement jsonElement = parseJson(json);
            if (jsonElement == null) {
                return null;
            }
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonObject dataObject = jsonObject.getAsJsonObject("data");
            if (dataObject == null) {
                return null;
            }
            JsonArray jsonArray = dataObject.getAsJsonArray("videos");
            if (jsonArray == null) {
                return null;
            }
            Type type = new TypeToken<List<BraroRia>>(){}.getType();
            return gson.fromJson(jsonArray, type);
        } catch (Exception e) {
            return null;
        }

    }
}
