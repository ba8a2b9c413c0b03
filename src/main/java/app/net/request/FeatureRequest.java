/*
 * Loads a featured feed page for apps or games and keeps only the feed items it can show. create
 * sends the page, the caller's selected-tags string and a sid from SystemInfo.getUid as headers.
 * parseResponse stores allTags, selectedTags and batchId on this request object, so callers read
 * them through the fields or getters after parsing. It then deserializes the data object into
 * FeatureData and passes its items to filterItems. Each field is set only when the reply carries
 * the matching key, so otherwise it keeps its earlier value.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

public class FeatureRequest extends CacheRequest<FeatureData> {
    public static final String TAG5 = HomeDataRequest.class.getSimpleName();
    /**
     * Filled from data.selectedTags by parseResponse. It stays null until a reply with that key
     * has been parsed.
     */
    public ArrayList<String> selectedTags;
    public ArrayList<String> allTags;
    public String batchId;

    public ArrayList<String> getAllTags() {
        return allTags;
    }

    public ArrayList<String> getSelectedTags() {
        return selectedTags;
    }

    public FeatureRequest(Builder<FeatureData> builder) {
        super(builder);
    }

    public static FeatureRequest create(String selectedTags, BaseRequest.Callback<FeatureData> callback, int page, String resType, boolean clearCache) {
        Map<String, String> headers = new HashMap<>();
        headers.put("page", String.valueOf(page));
        headers.put("selectedTags", selectedTags);
        headers.put("newClient", "3");
        headers.put("fieldFlag", "list");
        headers.put("sid", SystemInfo.getUid(NineAppsApplication.getInstance()));
        // Only "app" selects the personalized app featured path. Any other resType, null included,
        // selects the game featured list.
        String md5 = "app".equals(resType) ? "/personalized.appFeatured" : "/v3/game.featuredList";
        CacheRequest.Builder<FeatureData> builder = new CacheRequest.Builder<FeatureData>()
                .setHeaders(headers)
                .setClearCache(clearCache)
                .setMd5(md5)
                .setCallback(callback);
        return new FeatureRequest(builder);
    }

    @Override
    public FeatureData parseResponse(okhttp3.Response responseBody, String content) {
        LogUtils.logVerbose(TAG5, content);
        JsonElement root = parseJson(content);
        // When parseJson yields null, none of the tag or batch fields change.
        if (root == null) {
            return null;
        }
        JsonObject dataJo = root.getAsJsonObject().getAsJsonObject("data");
        // dataJo is null when the reply lacks data. Each key is then skipped, and the matching
        // field keeps its previous value.
        if (dataJo != null && dataJo.has("allTags")) {
            JsonArray tmpTags = dataJo.get("allTags").getAsJsonArray();
            allTags = gson.fromJson(tmpTags, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        if (dataJo != null && dataJo.has("selectedTags")) {
            JsonArray tmpTags = dataJo.get("selectedTags").getAsJsonArray();
            selectedTags = gson.fromJson(tmpTags, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        if (dataJo != null && dataJo.has("batchId")) {
            batchId = dataJo.get("batchId").getAsString();
        }
        // Gson returns null for a null dataJo, so filtering is skipped and the callback receives
        // null.
        FeatureData feature = gson.fromJson(dataJo, FeatureData.class);
        if (feature != null) {
            filterItems(feature.items);
        }
        return feature;
    }

    /**
     * Removes items in place through the iterator. An item stays only if its numeric type is 25,
     * 1, 11, 2, 5 or 13 and the payload that type reads is present, and non-empty where checked.
     * For example, [type 7, type 2 with a banner, type 5 with an empty bannerGroup] leaves only
     * the type 2 item.
     */
    public final void filterItems(List<HomeDataItem> items) {
        Iterator<HomeDataItem> iterator = items.iterator();
        // Only the first type 1 item that passes the emptiness check gets setDaily3(true). An
        // empty type 1 item before it is removed without using up the flag, so in [empty type 1,
        // full type 1, full type 1] the second item is marked.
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
                    // Runs on each kept type 1 special's app list, after the mark has been set.
                    AppInstallHelper.removeInstalledApp(item.special.getApps());
                }
            } else if (item.type == 11) {
                if (item.special == null || item.special.isItemsEmpty()) {
                    iterator.remove();
                }
            } else if (item.type == 2) {
                // Type 2 only needs a non-null banner; it has no emptiness check.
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
                // Every other type code is dropped, whatever its payload.
                iterator.remove();
            }
        }
    }
}
