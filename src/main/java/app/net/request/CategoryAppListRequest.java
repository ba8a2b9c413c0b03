/*
 * Fetches one page of apps for a category and returns the parsed AppDetails after
 * AppInstallHelper's filtering. create sends the page, the category id and fixed list flags as
 * headers, using the fixed "/realTimeCategoryNewList" md5 path. parseResponse walks data.apps in
 * the reply.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.AppInstallHelper;
import app.util2.LogUtils;
import specials.request.SpecialDetailRequest;

public class CategoryAppListRequest extends CacheRequest<List<AppDetails>> {
    public static final String TAG3 = SpecialDetailRequest.class.getSimpleName();

    public CategoryAppListRequest(CacheRequest.Builder<List<AppDetails>> builder) {
        super(builder);
    }

    public static CategoryAppListRequest create(BaseRequest.Callback<List<AppDetails>> callback, int page, String categoryId, boolean clearCache) {
        Map<String, String> headers = new HashMap<>();
        headers.put("page", String.valueOf(page));
        headers.put("newClient", "3");
        headers.put("fieldFlag", "list");
        // The categoryId string is stored exactly as the caller gave it. HashMap also accepts a
        // null value here.
        headers.put("categoryId", categoryId);
        CacheRequest.Builder<List<AppDetails>> builder = new CacheRequest.Builder<List<AppDetails>>()
                .setHeaders(headers)
                .setClearCache(clearCache)
                .setMd5("/realTimeCategoryNewList")
                .setCallback(callback);
        return new CategoryAppListRequest(builder);
    }

    @Override
    public List<AppDetails> parseResponse(okhttp3.Response responseBody, String content) {
        LogUtils.logVerbose(TAG3, content);
        // Each step of the chain expects the shape data.apps under an object root.
        JsonArray tmpApps = parseJson(content).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("apps");
        List<AppDetails> appDetailsList = gson.fromJson(tmpApps, new TypeToken<List<AppDetails>>() {
        }.getType());
        // The callback receives the list that removeInstalledApp returns, not the raw parsed one.
        appDetailsList = AppInstallHelper.removeInstalledApp(appDetailsList);
        return appDetailsList;
    }
}
