/*
 * Fetches the app list for the moneyShield position and strips out this application's own package.
 * load is a shortcut that creates the request and sends it at once. create sets the position and
 * list-flag headers against a fixed md5 path, with no page and no cache-clearing choice.
 * parseResponse reads data.apps and drops each entry whose package name equals the running
 * application's package name.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.ListUtils;
import app.util2.LogUtils;

/**
 * Money shield
 */
public class MoneyShieldRequest extends CacheRequest<List<AppDetails>> {
    public static final String TAG6 = "d";

    public MoneyShieldRequest(CacheRequest.Builder<List<AppDetails>> builder) {
        super(builder);
    }

    /**
     * Results reach the caller only through the callback; nothing is returned.
     */
    public static void load(BaseRequest.Callback<List<AppDetails>> callback) {
        MoneyShieldRequest moneyShieldRequest = MoneyShieldRequest.create(callback);
        moneyShieldRequest.send();
    }

    public static MoneyShieldRequest create(BaseRequest.Callback<List<AppDetails>> callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("newClient", "3");
        headers.put("fieldFlag", "list");
        headers.put("position", "moneyShield");

        // setClearCache is not called, so the builder's default applies.
        CacheRequest.Builder<List<AppDetails>> builder = new CacheRequest.Builder<List<AppDetails>>()
                .setMd5("/basic.businessAd.moneyShield").setHeaders(headers).setCallback(callback);
        return new MoneyShieldRequest(builder);
    }

    @Override
    public List<AppDetails> parseResponse(okhttp3.Response responseBody, String content) {
        LogUtils.logVerbose(TAG6, content);
        JsonElement root = parseJson(content);
        if (root != null) {
            JsonArray tmpApps = root.getAsJsonObject().getAsJsonObject("data").getAsJsonArray("apps");

            List<AppDetails> appDetailsList = gson.fromJson(tmpApps, new TypeToken<List<AppDetails>>() {
            }.getType());
            // A null or empty parsed list skips filtering and is returned as it is.
            if (ListUtils.isListNotEmpty(appDetailsList)) {
                Iterator<AppDetails> tmpIter = appDetailsList.iterator();
                while (tmpIter.hasNext()) {
                    AppDetails appDetails = tmpIter.next();
                    // equals is called on the application's own package name, so an entry with a
                    // null package name is kept rather than failing. The match is exact and
                    // case-sensitive.
                    if (NineAppsApplication.getInstance().getPackageName().equals(appDetails.getPackageName())) {
                        tmpIter.remove();
                    }
                }
            }

            return appDetailsList;
        }
        // A null root from parseJson gives null instead of a list.
        return null;
    }
}
