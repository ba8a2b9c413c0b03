/*
 * Fetches one page of the specials list, optionally only the hot ones, and maps the JSON's "data"
 * object to SpecialsPageListData. Pages are 1-based with 20 items each: create turns the page
 * number into a start offset and keeps the number on the request object.
 */
package specials.request;

import app.net.BaseRequest;
import app.net.CacheRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.biz.specials.bean.SpecialsPageListData;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class SpecialsListRequest extends CacheRequest<SpecialsPageListData> {

    /**
     * Page number passed to create, kept for whoever receives the request.
     */
    public int page;

    public SpecialsListRequest(Builder<SpecialsPageListData> builder) {
        super(builder);
    }

    public static SpecialsListRequest create(boolean clearCache, boolean hot, int page, BaseRequest.Callback<SpecialsPageListData> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("hot", hot ? "1" : "0");
        int size = 20;
        // Offset of the first item: page 1 gives 0, page 3 gives 40, and page 0 would give -20.
        params.put("start", Integer.toString((page - 1) * size));
        params.put("size", Integer.toString(size));
        CacheRequest.Builder<SpecialsPageListData> builder = new CacheRequest.Builder<>();
        builder.setMd5("/special.list");
        builder.setHeaders(params);
        builder.setClearCache(clearCache);
        builder.setCallback(callback);
        SpecialsListRequest request = new SpecialsListRequest(builder);
        request.page = page;
        return request;
    }

    @Override
    public SpecialsPageListData parseResponse(Response body, String response) throws Exception {
        JsonElement element = parseJson(response);
        JsonObject root = element.getAsJsonObject();
        JsonObject dataObject = root.getAsJsonObject("data");
        Type type = new TypeToken<SpecialsPageListData>(){}.getType();
        SpecialsPageListData data = gson.fromJson(dataObject, type);
        return data;
    }
}
