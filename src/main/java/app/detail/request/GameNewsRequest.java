/*
 * Requests one page of GameInformation news items for a publishId from the /v3/app/detail/news
 * path and parses the reply. The factory sets the headers, cache flag, path and callback on a
 * Builder. parseResponse reads the data.news array.
 */
package app.detail.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.appdetail.bean.GameInformation;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import okhttp3.Response;

public class GameNewsRequest extends CacheRequest<List<GameInformation>> {

    public GameNewsRequest(Builder builder) {
        super(builder);
    }

    public static GameNewsRequest newGameNewsRequest(BaseRequest.Callback callback, String publishId, int page, int size, boolean clearCache) {
        // page and size are sent as decimal strings, so page 1 with size 20 becomes "1" and "20".
        // No range check is made here.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("publishId", publishId);
        headers.put("page", String.valueOf(page));
        headers.put("size", String.valueOf(size));

        Builder builder = new Builder();

        builder.setHeaders(headers);
        builder.setClearCache(clearCache);
        builder.setMd5("/v3/app/detail/news");

        builder.setCallback(callback);

        return new GameNewsRequest(builder);
    }

    @Override
    public List<GameInformation> parseResponse(Response body, String json) throws Exception {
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
            JsonArray jsonArray = dataObject.getAsJsonArray("news");
            if (jsonArray == null) {
                return null;
            }
            Type type = new TypeToken<List<GameInformation>>(){}.getType();
            return gson.fromJson(jsonArray, type);
        } catch (Exception e) {
            return null;
        }

    }


}
