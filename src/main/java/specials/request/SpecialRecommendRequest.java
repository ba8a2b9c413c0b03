/*
 * Fetches the also-like data for a special through the caching request base and returns the JSON's
 * "data" object mapped by Gson. create sends only the special id in the header map, with the given
 * cache-clearing flag.
 */
package specials.request;

import app.net.BaseRequest;
import app.net.CacheRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.specials.bean.SpecialRecommendData;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class SpecialRecommendRequest  extends CacheRequest<SpecialRecommendData> {

    public SpecialRecommendRequest(Builder<SpecialRecommendData> builder) {
        super(builder);
    }

    public static SpecialRecommendRequest create(BaseRequest.Callback<SpecialRecommendData> callback, String id, boolean clearCache) {
        Map<String, String> params = new HashMap<>();
        params.put("specialId", id);
        CacheRequest.Builder<SpecialRecommendData> builder = new CacheRequest.Builder<>();
        builder.setHeaders(params);
        builder.setClearCache(clearCache);
        builder.setMd5("/special.alsoLike");
        builder.setCallback(callback);
        return new SpecialRecommendRequest(builder);
    }

    @Override
    public SpecialRecommendData parseResponse(Response body, String response) {
        JsonElement element = parseJson(response);
        JsonObject root =  element.getAsJsonObject();
        JsonObject dataObject = root.getAsJsonObject("data");
        // Returns null when the response has no "data" member.
        return gson.fromJson(dataObject, SpecialRecommendData.class);
    }
}
