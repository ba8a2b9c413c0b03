/*
 * Pages through the newest app or game list. create picks the soft or game path from the category
 * and sends page, rank type and fixed list flags as headers. parseResponse maps data.apps into
 * AppDetails and removes installed apps before returning.
 */
package app.net.request;

import com.google.gson.JsonArray;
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

public class NewAppListRequest extends CacheRequest<List<AppDetails>> {
    public static final String TAG10="q0";

    public NewAppListRequest(Builder builder) {
        super(builder);
    }

    public static NewAppListRequest create(Callback<List<AppDetails>> callback,
                                           int page, String category,
                                           int rankType, boolean cacheResponse) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("page", String.valueOf(page));
        headers.put("newClient", "3");
        headers.put("fieldFlag", "list");

        headers.put("rankType", String.valueOf(rankType));

        String url;
        // Any category other than exactly "app", for example "game", selects the game path;
        // category must not be null because equals is called on it.
        if (category.equals("app")) {
            url = "/v3/soft/newListSub";
        } else {
            url = "/v3/game/newListSub";
        }
        Builder<List<AppDetails>> builder = new Builder<>();
        builder.setHeaders(headers);
        // The cacheResponse argument is passed straight to setClearCache.
        builder.setClearCache(cacheResponse);
        builder.setMd5(url);
        builder.setCallback(callback);
        NewAppListRequest request = new NewAppListRequest(builder);
        return request;
    }

    @Override
    public List<AppDetails> parseResponse(Response rawResponseBody,
                                          String respString) {
        LogUtils.logVerbose(TAG10, respString);
        JsonObject jsonObject = parseJson(respString).getAsJsonObject();
        JsonObject dataObject = jsonObject.getAsJsonObject("data");
        JsonArray jsonArray = dataObject.getAsJsonArray("apps");

        List<AppDetails> dataApps = gson.fromJson(
                jsonArray, new TypeToken<List<AppDetails>>() {
                }.getType());

        // The list returned by removeInstalledApp replaces the parsed one and is what the callback
        // receives.
        dataApps = AppInstallHelper.removeInstalledApp(dataApps);
        return dataApps;
    }
}
