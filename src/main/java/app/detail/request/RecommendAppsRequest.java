/*
 * Builds a cached request for recommended apps and parses its reply. The caller supplies the
 * request path, so one class serves several endpoints. The factory sends package, list flag, beta
 * marker, user id and load type as headers. parseResponse decodes data.recommendApps and passes
 * non-empty lists to AppInstallHelper.filterOutInstalledApps.
 */
package app.detail.request;

import android.text.TextUtils;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.AppInstallHelper;
import app.util2.ListUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;
import app.storage.prefs.SystemInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class RecommendAppsRequest extends CacheRequest<List<AppDetails>> {

    public RecommendAppsRequest(Builder builder) {
        super(builder);
    }

    /**
     * Uses the caller's requestPath rather than a fixed constant. loadType is sent as source, so 3
     * becomes "3", and betaVersion is always "1". sid is the value SystemInfo.getUid returns for
     * the application context. packageName is added only when it is non-empty.
     */
    public static RecommendAppsRequest newRecommendAppsRequest(BaseRequest.Callback<List<AppDetails>> callback, String packageName, String requestPath, int loadType, boolean clearCache) {
        Map<String, String> headers = new HashMap<String, String>();
        if (!TextUtils.isEmpty(packageName)) {
            headers.put("packageName", packageName);
        }
        headers.put("fieldFlag", "list");
        headers.put("betaVersion", String.valueOf(1));
        headers.put("sid", SystemInfo.getUid(NineAppsApplication.getContext()));
        headers.put("source", String.valueOf(loadType));

        Builder builder = new Builder();

        builder.setHeaders(headers);
        builder.setClearCache(clearCache);
        builder.setMd5(requestPath);

        builder.setCallback(callback);

        return new RecommendAppsRequest(builder);
    }

    @Override
    public List<AppDetails> parseResponse(Response body, String json) {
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
            JsonArray jsonArray = dataObject.getAsJsonArray("recommendApps");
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
