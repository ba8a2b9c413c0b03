/*
 * Fetches recommended apps for search, ten per request starting at the given offset, and returns
 * them with installed apps filtered out. parseResponse reads data and code, and only for code 200
 * maps data.apps into AppDetails via Gson. It then passes that list to
 * AppInstallHelper.filterOutInstalledApps and returns the same list object. An unparseable body or
 * any other code gives null.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.AppInstallHelper;
import app.util2.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRecommendRequest extends CacheRequest<List<AppDetails>> {
    public static final String TAG = "t0";

    public SearchRecommendRequest(Builder<List<AppDetails>> builder) {
        super(builder);
    }

    public static SearchRecommendRequest create(int start, BaseRequest.Callback<List<AppDetails>> callback) {
        Map<String, String> headers = new HashMap<>();
        // The size is fixed at 10, so start is the only paging value that changes between calls.
        headers.put("size", String.valueOf(10));
        headers.put("start", String.valueOf(start));
        headers.put("fieldFlag", "list");
        Builder<List<AppDetails>> builder = new Builder<>();
        builder.setHeaders(headers);
        builder.setMd5("/app.searchRecommend");
        builder.setCallback(callback);
        return new SearchRecommendRequest(builder);
    }

    @Override
    public List<AppDetails> parseResponse(okhttp3.Response response, String data) throws Exception {
        LogUtils.logVerbose(TAG, data);
        JsonElement je = parseJson(data);

        if (je != null) {
            // data is read before code is checked; a missing data object gives null here without
            // throwing, so a non-200 reply without data still returns null cleanly.
            JsonObject datas = je.getAsJsonObject().getAsJsonObject(
                    "data");
            int code = je.getAsJsonObject().get("code").getAsInt();

            if (code == 200) {
                // On code 200, data must be present, because it is dereferenced here without a
                // check.
                JsonArray jsonArray = datas.getAsJsonArray("apps");

                List<AppDetails> products = gson.fromJson(jsonArray, new TypeToken<List<AppDetails>>() {
                }.getType());

                AppInstallHelper.filterOutInstalledApps(products);
                return products;
            }
        }

        return null;
    }

}
