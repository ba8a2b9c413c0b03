/*
 * Sends a cached network request, built with the path "/floatingBall/ad" passed to setMd5, with
 * the given callback set on its builder. It parses the response into a list of app details by
 * handing the root object's "data" array to Gson.
 */
package app.cleaner.floatball;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;

import java.util.List;

import okhttp3.Response;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.LogUtils;

public class AdListRequest extends CacheRequest<List<AppDetails>> {

    public static final String TAG = "b";

    public static AdListRequest create(BaseRequest.Callback<List<AppDetails>> callback) {
        CacheRequest.Builder builder = new CacheRequest.Builder<>();
        builder.setMd5("/floatingBall/ad");
        builder.setCallback(callback);
        return new AdListRequest(builder);
    }

    public AdListRequest(CacheRequest.Builder builder) {
        super(builder);
    }

    @Override
    public List<AppDetails> parseResponse(Response responseBody, String url) {
        LogUtils.logVerbose(TAG, url);
        JsonElement rootElement = parseJson(url);
        if (rootElement != null) {
            JsonArray jsonArray = rootElement.getAsJsonObject().getAsJsonArray("data");
            return gson.fromJson(jsonArray, new TypeToken<List<AppDetails>>() {
            }.getType());
        }
        // Returns null when parseJson gives nothing for the url, so callers must be ready for a
        // null list.
        return null;
    }
}
