/*
 * Builds a cached request for the app list shown on a detail page and parses its reply. The
 * factory adds detail-page values to the device parameter map and sends them under
 * ApiPaths.personalRecommendPath. parseResponse decodes data.apps and passes it to
 * AppInstallHelper.filterOutInstalledApps. It then hands the list and the same data object to
 * AdsListMerger.mergeAdsIntoList, whose result is returned.
 */
package app.detail.request;

import android.text.TextUtils;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.net.RequestParams2;
import app.net.request.ApiPaths;
import app.util2.AdsListMerger;
import app.util2.AppInstallHelper;
import app.util2.ListUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class DetailAppListRequest extends CacheRequest<List<AppDetails>> {


    public DetailAppListRequest(Builder builder) {
        super(builder);
    }

    public static DetailAppListRequest newDetailAppListRequest(BaseRequest.Callback callback, String packageName, boolean clearCache, String ref) {

        // Starts from the map that RequestParams2.getDeviceParams returns and adds entries to it,
        // so device values and request values travel in one header map. pageType is always
        // "detail", and packageName is added only when it is non-empty.
        Map<String, String> map = RequestParams2.getDeviceParams();
        map.put("pageType", "detail");
        if (!TextUtils.isEmpty(packageName)) {
            map.put("packageName", packageName);
        }
        map.put("fieldFlag", "list");
        map.put("ref", ref);

        Builder builder = new Builder();

        builder.setHeaders(map);
        builder.setClearCache(clearCache);
        builder.setMd5(ApiPaths.personalRecommendPath);

        builder.setCallback(callback);

        return new DetailAppListRequest(builder);
    }


    @Override
    public List<AppDetails> parseResponse(Response body, String json) throws Exception {
        // Stays null unless every step succeeds. An exception from parsing, filtering or merging
        // sets it back to null.
        List<AppDetails> listFinal = null;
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
            Type type = new TypeToken<List<AppDetails>>() {
            }.getType();
            List<AppDetails> list = gson.fromJson(jsonArray, type);
            if (list == null) {
                return null;
            }
            // Both a null and an empty decoded list return null before any filtering or ad merging
            // runs.
            if (ListUtils.isListEmpty(list)) {
                return null;
            }
            AppInstallHelper.filterOutInstalledApps(list);
            // Runs after filtering, so list.size() is the size after filtering. The merge also
            // gets dataObject, letting it read other members of the same data object besides apps.
            listFinal = AdsListMerger.mergeAdsIntoList(gson, dataObject, list, list.size());
        } catch (Exception e) {
            listFinal = null;
        }
        return listFinal;
    }
}
