/*
 * Builds a cached request for one page of an app list and turns its JSON reply into AppDetails
 * objects. create puts the page number and fixed list flags into the headers and passes the
 * caller's md5 value and cache-clearing choice to the builder. parseResponse reads data.apps and
 * returns the list as filtered by AppInstallHelper.removeInstalledApp.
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

public class AppListRequest extends CacheRequest<List<AppDetails>> {
    public static final String TAG2 = SpecialDetailRequest.class.getSimpleName();

    public AppListRequest(CacheRequest.Builder<List<AppDetails>> builder) {
        super(builder);
    }

    /**
     * The md5 value is passed through as given, unlike the sibling requests that choose their own
     * path; page is sent as its decimal string, so page 3 becomes "3".
     */
    public static AppListRequest create(BaseRequest.Callback<List<AppDetails>> callback, int page, String md5,boolean clearCache) {
        Map<String, String> headers = new HashMap<>();
        headers.put("page", String.valueOf(page));
        headers.put("newClient", "3");
        headers.put("fieldFlag", "list");
        CacheRequest.Builder<List<AppDetails>> builder = new CacheRequest.Builder<List<AppDetails>>()
                .setHeaders(headers)
                .setClearCache(clearCache)
                .setMd5(md5)
                .setCallback(callback);
        return new AppListRequest(builder);
    }

    @Override
    public List<AppDetails> parseResponse(okhttp3.Response responseBody, String content) {
        LogUtils.logVerbose(TAG2, content);
        // The chain expects an object root that holds a data object with an apps array.
        JsonArray tmpApps = parseJson(content).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("apps");
        List<AppDetails> appDetailsList = gson.fromJson(tmpApps, new TypeToken<List<AppDetails>>() {
        }.getType());
        // The returned list replaces the parsed one, so the callback receives only what
        // removeInstalledApp hands back.
        appDetailsList = AppInstallHelper.removeInstalledApp(appDetailsList);
        return appDetailsList;
    }
}
