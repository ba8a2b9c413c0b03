/*
 * Builds a cached request for a list of AppDetails and parses its reply. newAppListRequest puts
 * the query values into a header map, then sets that map, the cache flag, the
 * ApiPaths.editRecommendPath key and the callback on a Builder. parseResponse later turns the JSON
 * body into the list that the request delivers.
 */
package app.detail.request;

import android.text.TextUtils;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.net.request.ApiPaths;
import app.util2.AppInstallHelper;
import app.util2.ListUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class AppListRequest extends CacheRequest<List<AppDetails>> {

    public AppListRequest(Builder builder) {
        super(builder);
    }

    /**
     * packageName is left out when null or empty, so the server sees no key rather than a blank
     * one. ref is put even when it is null, since HashMap accepts null values. fieldFlag is always
     * "list".
     */
    public static AppListRequest newAppListRequest(BaseRequest.Callback callback, String packageName, String appType, boolean clearCache, String ref) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("appType", appType);
        if (!TextUtils.isEmpty(packageName)) {
            map.put("packageName", packageName);
        }
        map.put("fieldFlag", "list");
        map.put("ref", ref);

        Builder builder = new Builder();

        builder.setHeaders(map);
        builder.setClearCache(clearCache);
        builder.setMd5(ApiPaths.editRecommendPath);

        builder.setCallback(callback);

        return new AppListRequest(builder);
    }

    @Override
    public List<AppDetails> parseResponse(Response body, String json) throws Exception {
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
            JsonArray jsonArray = dataObject.getAsJsonArray("apps");
            if (jsonArray == null) {
                return null;
            }
            Type type = new TypeToken<List<AppDetails>>() {}.getType();
            List<AppDetails> appDetailsList = gson.fromJson(jsonArray, type);
            if (appDetailsList == null) {
                return null;
            }
            if (ListUtils.isListEmpty(appDetailsList)) {
                return null;
            }
            AppInstallHelper.filterOutInstalledApps(appDetailsList);
            return appDetailsList;
        } catch (Exception e) {
            return null;
        }

    }
}
