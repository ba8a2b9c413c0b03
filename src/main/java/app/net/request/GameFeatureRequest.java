/*
 * Loads the personalized game featured feed and trims its items with the same rules as
 * FeatureRequest. create sends the page, the list flags and a sid from SystemInfo.getUid against a
 * fixed md5 path. parseResponse records batchId on this request and builds FeatureData from the
 * data object. It runs filterItems only when both the result and its items are non-null.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.FeatureData;
import com.mobile.indiapp.bean.HomeDataItem;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.AppInstallHelper;
import app.util2.LogUtils;
import app.storage.prefs.SystemInfo;

public class GameFeatureRequest extends CacheRequest<FeatureData> {
    public static final String TAG7 = HomeDataRequest.class.getSimpleName();
    /**
     * Holds the batchId of the last parsed reply that carried that key. It is null before any such
     * reply.
     */
    public String batchId;

    public GameFeatureRequest(CacheRequest.Builder<FeatureData> builder) {
        super(builder);
    }

    /**
     * There is no resType or tags argument, so the path is always the game featured one.
     */
    public static GameFeatureRequest create(BaseRequest.Callback<FeatureData> callback, int page, boolean clearCache) {
        Map<String, String> headers = new HashMap<>();
        headers.put("page", String.valueOf(page));
        headers.put("newClient", "3");
        headers.put("fieldFlag", "list");
        headers.put("sid", SystemInfo.getUid(NineAppsApplication.getInstance()));

        String md5 = "/personalized.gameFeatured";
        CacheRequest.Builder<FeatureData> builder = new CacheRequest.Builder<FeatureData>()
                .setHeaders(headers)
                .setClearCache(clearCache)
                .setMd5(md5)
                .setCallback(callback);
        return new GameFeatureRequest(builder);
    }

    @Override
    public FeatureData parseResponse(okhttp3.Response responseBody, String content) {
        LogUtils.logVerbose(TAG7, content);
        // Expects an object root; dataJo is null when the reply has no data object.
        JsonObject dataJo = parseJson(content).getAsJsonObject().getAsJsonObject("data");
        if (dataJo != null && dataJo.has("allTags")) {
            JsonArray tmpTags = dataJo.get("allTags").getAsJsonArray();
            ArrayList<String> allTags = gson.fromJson(tmpTags, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        if (dataJo != null && dataJo.has("selectedTags")) {
            JsonArray tmpTags = dataJo.get("selectedTags").getAsJsonArray();
            ArrayList<String> selectedTags = gson.fromJson(tmpTags, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        // batchId is read as a string and is set only when the key is present.
        if (dataJo != null && dataJo.has("batchId")) {
            batchId = dataJo.get("batchId").getAsString();
        }
        FeatureData feature = gson.fromJson(dataJo, FeatureData.class);
        // A null items list skips filtering, and the FeatureData is returned as parsed.
        if (feature != null && feature.items != null) {
            filterItems(feature.items);
        }
        return feature;
    }

    /**
     * Shrinks the caller's list in place. Types 25, 11, 5 and 13 stay when their payload is
     * non-null and non-empty, type 2 stays when its banner is non-null, and type 1 stays when its
     * special is non-empty. Anything else is removed. For example, [type 13 with empty agility,
     * type 25 with content] leaves one item.
     */
    public final void filterItems(List<HomeDataItem> items) {
        Iterator<HomeDataItem> iterator = items.iterator();
        // Marks only the first non-empty type 1 special with setDaily3(true). Empty ones removed
        // before it do not use up the flag.
        boolean firstSpecial = true;
        while (iterator.hasNext()) {
            HomeDataItem item = iterator.next();
            if (item.type == 25) {
                if (item.content == null || item.content.isItemsEmpty()) {
                    iterator.remove();
                }

            } else if (item.type == 1) {
                if (item.special == null || item.special.isItemsEmpty()) {
                    iterator.remove();
                } else {
                    if (firstSpecial) {
                        item.special.setDaily3(true);
                        firstSpecial = false;
                    }
                    AppInstallHelper.removeInstalledApp(item.special.getApps());
                }
            } else if (item.type == 11) {
                if (item.special == null || item.special.isItemsEmpty()) {
                    iterator.remove();
                }
            } else if (item.type == 2) {
                if (item.banner == null) {
                    iterator.remove();
                }

            } else if (item.type == 5) {
                if (item.bannerGroup == null || item.bannerGroup.isItemsEmpty()) {
                    iterator.remove();
                }

            } else if (item.type == 13) {
                if (item.agility == null || item.agility.isEmpty()) {
                    iterator.remove();
                }
            } else {
                // Unknown type codes are removed.
                iterator.remove();
            }
        }
    }
}
