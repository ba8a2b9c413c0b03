/*
 * Fetches one page of ten discovery specials and maps the JSON's "data" array to a list. Unlike
 * the offset-based list request, the page number is sent as it is, and the cache flag picks the
 * cache control.
 */
package specials.request;

import app.net.BaseRequest;
import app.net.CacheRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.biz.specials.bean.SpecialsPageItem;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.CacheControl;

public class SpecialsPageRequest extends CacheRequest<List<SpecialsPageItem>> {

    /**
     * Page number passed to create, kept for whoever receives the request.
     */
    public int page;

    public SpecialsPageRequest(Builder<List<SpecialsPageItem>> builder) {
        super(builder);
    }

    public static SpecialsPageRequest create(boolean cache, int page, BaseRequest.Callback<List<SpecialsPageItem>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", Integer.toString(page));
        params.put("size", "10");
        CacheRequest.Builder<List<SpecialsPageItem>> builder = new CacheRequest.Builder<>();
        builder.setMd5("/discovery/specials");
        builder.setHeaders(params);
        // true forces a network fetch; false leaves cache control unset, so the base class
        // decides.
        builder.setCacheControl(cache ? CacheControl.FORCE_NETWORK : null);
        builder.setCallback(callback);
        SpecialsPageRequest request = new SpecialsPageRequest(builder);
        request.page = page;
        return request;
    }

    @Override
    public List<SpecialsPageItem> parseResponse(Response body, String response) throws Exception {
        JsonElement element = parseJson(response);
        JsonObject root = element.getAsJsonObject();
        // When there is no "data" member this is null, and Gson then returns null.
        JsonArray array = root.getAsJsonArray("data");
        // The TypeToken keeps the List's element type, which a plain class literal would lose to
        // erasure, so Gson builds SpecialsPageItem objects.
        Type type = new TypeToken<List<SpecialsPageItem>>(){}.getType();
        return gson.fromJson(array, type);
    }
}
