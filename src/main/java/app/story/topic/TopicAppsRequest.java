/*
 * Builds and parses the request for a topic's app list, which the closing story page sends. create
 * sets up a network-only call with an urlTag header taken from the portal story server config.
 * parseResponse extracts data.topic.apps into AppDetails objects and returns null whenever a level
 * is missing or parsing fails.
 */
package app.story.topic;

import android.content.Context;
import android.text.TextUtils;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.net.request.ApiPaths;
import app.update.PortalConfigManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class TopicAppsRequest extends CacheRequest<List<AppDetails>> {

    public TopicAppsRequest(Builder builder) {
        super(builder);
    }

    public static TopicAppsRequest create(Context context, BaseRequest.Callback<List<AppDetails>> callback) {
        Builder builder = new Builder();
        HashMap<String, String> headers = new HashMap<>();
        // Falls back to an empty value when there is no story server config or tag, so the header
        // is always sent.
        String urlTag = "";
        if (PortalConfigManager.getInstance().getStoryServerConfig() != null && !TextUtils.isEmpty(PortalConfigManager.getInstance().getStoryServerConfig().getUrlTag())) {
            urlTag = PortalConfigManager.getInstance().getStoryServerConfig().getUrlTag();
        }
        headers.put("urlTag", urlTag);
        builder.setMd5(ApiPaths.listBySpecialPath);
        builder.setHeaders(headers);
        builder.setCallback(callback);
        // FORCE_NETWORK makes OkHttp skip its cache for this call.
        builder.setCacheControl(okhttp3.CacheControl.FORCE_NETWORK);
        builder.setClearCache(true);
        return new TopicAppsRequest(builder);
    }

    @Override
    public List<AppDetails> parseResponse(Response body, String responseText) throws Exception {
        try {
            JsonElement jsonElement = parseJson(responseText);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonObject data = jsonObject.getAsJsonObject("data");
            if (data == null) {
                return null;
            }

            JsonObject topic = data.getAsJsonObject("topic");
            // A JSON null for apps prints as the text "null", so it is rejected here before
            // reaching getAsJsonArray.
            if (topic == null || !topic.has("apps") || topic.get("apps").toString().equals("null")) {
                return null;
            }

            JsonArray appsJson = topic.getAsJsonArray("apps");
            if (appsJson == null) {
                return null;
            }

            return gson.fromJson(appsJson, new TypeToken<List<AppDetails>>() {
            }.getType());
        } catch (Exception e) {
        }

        return null;
    }
}
