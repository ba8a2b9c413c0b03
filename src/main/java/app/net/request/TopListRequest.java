/*
 * Pages through the top app or game chart. create chooses the soft or game topList path by
 * category and sends the page plus fixed list flags. parseResponse maps data.apps to AppDetails
 * and removes installed apps.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.CacheRequest;
import app.util2.AppInstallHelper;
import app.util2.LogUtils;
import okhttp3.Response;

public class TopListRequest extends CacheRequest<List<AppDetails>> {
    public static final String TAG11="s0";

    public TopListRequest(Builder builder) {
        super(builder);
    }

    public static TopListRequest create(Callback<List<AppDetails>> callback,
                                            int page, String category,
                                            boolean cacheResponse) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("page", String.valueOf(page));
        headers.put("newClient", "3");
        headers.put("fieldFlag", "list");

        String url;
        // Comparing from the literal lets a null category through; like any value other than
        // "app", it then selects the game path.
        if ("app".equals(category)) {
            url = "/v3/soft/topList";
        } else {
            url = "/v3/game/topList";
        }
        Builder<List<AppDetails>> builder = new Builder<>();
        builder.setHeaders(headers);
        // The cacheResponse argument goes straight to setClearCache.
        builder.setClearCache(cacheResponse);
        builder.setMd5(url);
        builder.setCallback(callback);
        TopListRequest request = new TopListRequest(builder);
        return request;
    }

    @Override
    public List<AppDetails> parseResponse(Response rawResponseBody,
                                          String respString) {
        LogUtils.logVerbose(TAG11, respString);
        JsonElement jsonElement = parseJson(respString);
        // Only a null parse result is turned into null before data.apps is read.
        if (jsonElement == null) {
            return null;
        }
        JsonObject dataObject = jsonElement.getAsJsonObject().getAsJsonObject("data");
        JsonArray jsonArray = dataObject.getAsJsonArray("apps");

        List<AppDetails> dataApps = gson.fromJson(
                jsonArray, new TypeToken<List<AppDetails>>() {
                }.getType());
        // The callback receives the list returned by removeInstalledApp, not the list gson built.
        dataApps = AppInstallHelper.removeInstalledApp(dataApps);
        return dataApps;
    }
}
