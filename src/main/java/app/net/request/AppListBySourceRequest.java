/*
 * Requests the app list for a numeric source id. create puts the source id, a fixed type of "app"
 * and an optional size into headers and asks the builder to clear cache. parseResponse logs the
 * raw body and then maps "data.apps" to a list of AppDetails.
 */
package app.net.request;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.CacheRequest;
import app.util2.LogUtils;

public class AppListBySourceRequest extends CacheRequest<List<AppDetails>> {

    public final static String TAG = AppListBySourceRequest.class.getSimpleName();

    public AppListBySourceRequest(CacheRequest.Builder builder) {
        super(builder);
    }

    public static AppListBySourceRequest create(int sourceCode, String size, Callback<List<AppDetails>> callback) {

        Map<String, String> headers = new HashMap<>();
        // The int source code is sent as its decimal string, so 12 becomes "12".
        headers.put("sourceId", String.valueOf(sourceCode));
        headers.put("type", "app");

        // A null or empty size leaves the header out entirely rather than sending an empty value.
        if (!TextUtils.isEmpty(size)) {
            headers.put("size", size);
        }
        Builder<List<AppDetails>> builder = new Builder<>();
        builder.setHeaders(headers);
        builder.setClearCache(true);
        builder.setMd5("/app.listBySourceId");
        builder.setCallback(callback);
        return new AppListBySourceRequest(builder);

    }

    @Override
    public List<AppDetails> parseResponse(okhttp3.Response responseBody, String content) {
        // Any failure while parsing, including a missing "data" object or "apps" array, is printed
        // and turned into a null result instead of propagating.
        try {
            LogUtils.logVerbose(TAG, content);
            JsonObject jsonObject =
                    parseJson(content).getAsJsonObject();
            JsonObject dataObject = jsonObject.getAsJsonObject("data");
            JsonArray dataList = dataObject.getAsJsonArray("apps");

            return JsonHelper.fromJson(dataList, new TypeToken<List<AppDetails>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
