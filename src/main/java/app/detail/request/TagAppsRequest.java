/*
 * Builds a cached request for the apps under one tag and parses its reply. The factory sends the
 * tag id and an optional package name under ApiPaths.smartTagAppsPath. parseResponse decodes
 * data.apps and passes a non-empty list to AppInstallHelper.filterOutInstalledApps before
 * returning it.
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

public class TagAppsRequest extends CacheRequest<List<AppDetails>> {

    public TagAppsRequest(Builder builder) {
        super(builder);
    }

    public static TagAppsRequest newTagAppsRequest(BaseRequest.Callback callback, String packageName, long tagId, boolean clearCache) {
        // tagId is a long sent as its decimal string, so 42 becomes "42". packageName is added
        // only when it is non-empty. Unlike AppListRequest, no fieldFlag or ref is sent.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("tagId", String.valueOf(tagId));
        if (!TextUtils.isEmpty(packageName)) {
            headers.put("packageName", packageName);
        }

        Builder builder = new Builder();

        builder.setHeaders(headers);
        builder.setClearCache(clearCache);
        builder.setMd5(ApiPaths.smartTagAppsPath);

        builder.setCallback(callback);

        return new TagAppsRequest(builder);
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
            Type type = new TypeToken<List<AppDetails>>() {
            }.getType();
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
