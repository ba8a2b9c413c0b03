/*
 * Fetches recommended apps and filters them for display. create sends a random start offset below
 * a stored index, plus a fixed flag. parseResponse checks the "code" field, saves the whole body
 * to app prefs, maps "data.apps" to AppDetails, drops apps whose package is already installed and
 * caps the list at 16. parseAppList applies the same code check, filtering and cap to any given
 * body, using a plain Gson and writing no prefs.
 */
package app.net.request;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.net.CacheRequest;
import app.storage.prefs.PackageUtils;
import app.util2.PrefsStore;

public class AppRecommendRequest extends CacheRequest<List<AppDetails>> {

    public AppRecommendRequest(Builder builder) {
        super(builder);
    }

    public static List<AppDetails> parseAppList(String content) {

        JsonParser jsonParser = new JsonParser();
        Gson gson = new Gson();
        JsonElement jsonElement = jsonParser.parse(content);
        if (jsonElement == null)
            return null;

        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Reads "code" as an int, so a body without that field fails here instead of returning
        // null.
        int code = jsonObject.get("code").getAsInt();

        if (code == 200) {
            JsonObject dataObject = jsonObject.getAsJsonObject("data");
            if (dataObject == null)
                return null;
            JsonArray dataList = dataObject.getAsJsonArray("apps");
            if (dataList == null)
                return null;
            List<AppDetails> appDetailsList =
                    gson.fromJson(dataList, new TypeToken<List<AppDetails>>() {
                    }.getType());

            // Removal goes through the iterator so the list can shrink while it is walked. Calling
            // list.remove inside a for-each would throw ConcurrentModificationException.
            Iterator<AppDetails> iterator = appDetailsList.iterator();

            while (iterator.hasNext()) {
                AppDetails appDetails = iterator.next();
                if (PackageUtils.hasPackage(NineAppsApplication.getInstance(), appDetails.getPackageName()))
                    iterator.remove();
            }

            // At most the first 16 apps are kept, counted after installed ones are removed. For
            // example, 20 fetched with 3 installed leaves 17, which is trimmed to 16; subList
            // returns a view over the list, not a copy.
            return appDetailsList.size() > 16 ? appDetailsList.subList(0, 16) : appDetailsList;
        } else {
            return null;
        }
    }


    public static AppRecommendRequest create(Callback<List<AppDetails>> callback, boolean forceRequest) {
        Map<String, String> headers = new HashMap<>();
        // The stored index defaults to 0, and only a positive value adds the header, because
        // Random.nextInt needs a positive bound. For a stored 10, the start sent is one of 0 to 9.
        int start = PrefsStore.getInt(NineAppsApplication.getInstance(), "SCREEN_FOLDER_RECOMMEND_APPS_START_INDEX", 0);
        if (start > 0) {
            headers.put("start", "" + new Random().nextInt(start));
        }
        headers.put("isReqSource", "true");
        Builder<List<AppDetails>> builder = new Builder<>();
        builder.setMd5("/desktopfile.appRecommend");
        builder.setClearCache(forceRequest);
        builder.setCallback(callback);
        builder.setHeaders(headers);
        return new AppRecommendRequest(builder);
    }

    @Override
    public List<AppDetails> parseResponse(okhttp3.Response responseBody, String content) throws Exception {
        JsonElement jsonElement = parseJson(content);
        if (jsonElement == null)
            return null;

        JsonObject jsonObject = jsonElement.getAsJsonObject();

        int code = jsonObject.get("code").getAsInt();

        if (code == 200) {
            JsonObject dataObject = jsonObject.getAsJsonObject("data");
            if (dataObject == null)
                return null;
            JsonArray dataList = dataObject.getAsJsonArray("apps");
            if (dataList == null)
                return null;

            // The raw body is stored only once code is 200 and both "data" and "apps" exist. It is
            // saved before installed apps are filtered, so the stored copy holds the full list.
            PrefsStore.putStringInAppPrefs(NineAppsApplication.getInstance(), "SCREEN_FOLDER_RECOMMEND_APPS_CACHE_KEYS", content);

            List<AppDetails> appDetailsList =
                    JsonHelper.fromJson(dataList, new TypeToken<List<AppDetails>>() {
                    }.getType());

            Iterator<AppDetails> iterator = appDetailsList.iterator();

            while (iterator.hasNext()) {
                AppDetails appDetails = iterator.next();
                if (PackageUtils.hasPackage(NineAppsApplication.getInstance(), appDetails.getPackageName()))
                    iterator.remove();
            }


            return appDetailsList.size() > 16 ? appDetailsList.subList(0, 16) : appDetailsList;
        } else {
            // Any code other than 200 falls back to the base class parsing of the same body.
            return super.parseResponse(responseBody, content);
        }
    }
}
