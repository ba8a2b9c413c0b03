/*
 * Requests a page of the app or game list, with device parameters in the headers, and parses the
 * reply into AppDetails. create starts from the map that RequestParams2.getDeviceParams returns,
 * adds the page and the list flags, and picks the md5 path from resType. parseResponse reads
 * data.apps and passes them through AppInstallHelper.removeInstalledApp. It then hands the data
 * object and the filtered list to AdsListMerger.mergeAdsIntoList.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.net.RequestParams2;
import app.util2.AdsListMerger;
import app.util2.AppInstallHelper;
import app.util2.LogUtils;

public class AppOrGameListRequest extends CacheRequest<List<AppDetails>> {
    public static final String TAG4 = "c0";

    public AppOrGameListRequest(CacheRequest.Builder<List<AppDetails>> builder) {
        super(builder);
    }

    public static AppOrGameListRequest create(BaseRequest.Callback<List<AppDetails>> callback, int page, String resType, boolean clearCache) {
        // The page and flag entries are added to the map that getDeviceParams returns, so they
        // travel alongside the device parameters.
        Map<String, String> headers = RequestParams2.getDeviceParams();
        headers.put("page", String.valueOf(page));
        headers.put("newClient", "3");
        headers.put("fieldFlag", "list");
        // Only the exact string "app" selects the soft list. Any other value, including null or
        // "App", selects the game list.
        String md5 = "app".equals(resType) ? "/v3/soft/newList" : "/v3/game/newList";
        CacheRequest.Builder<List<AppDetails>> builder = new CacheRequest.Builder<List<AppDetails>>()
                .setHeaders(headers)
                .setClearCache(clearCache)
                .setMd5(md5)
                .setCallback(callback);
        return new AppOrGameListRequest(builder);
    }

    @Override
    public List<AppDetails> parseResponse(okhttp3.Response responseBody, String content) {
        LogUtils.logVerbose(TAG4, content);
        JsonElement root = parseJson(content);
        if (root != null) {
            JsonObject dataJo = root.getAsJsonObject().getAsJsonObject("data");
            JsonArray tmpApps = dataJo.getAsJsonArray("apps");
            Type type = new TypeToken<List<AppDetails>>() {
            }.getType();
            List<AppDetails> appDetailsList = gson.fromJson(tmpApps, type);
            appDetailsList = AppInstallHelper.removeInstalledApp(appDetailsList);
            // The size is taken after filtering, so 20 parsed apps with 3 removed pass 17. The
            // merged list is what the callback receives.
            appDetailsList = AdsListMerger.mergeAdsIntoList(gson, dataJo, appDetailsList, appDetailsList.size());
            return appDetailsList;
        }
        // If parseJson yields null, the result is null rather than an empty list.
        return null;
    }
}
