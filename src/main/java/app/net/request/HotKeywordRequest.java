/*
 * Loads hot search keywords with tags. Both factories use the same path; createWithPriority also
 * sets okhttp3's FORCE_CACHE cache control. parseResponse maps each element of the top-level
 * "data" array to a HotKeyWordWithTag, keeping their order.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.HotKeyWordWithTag;

import java.util.ArrayList;
import java.util.List;

import app.net.CacheRequest;
import app.util2.LogUtils;

public class HotKeywordRequest extends CacheRequest<List<HotKeyWordWithTag>> {

    public HotKeywordRequest(Builder builder) {
        super(builder);
    }

    @Override
    public List<HotKeyWordWithTag> parseResponse(final okhttp3.Response response, final String content) throws Exception {
        LogUtils.logInfo("search hot keyword :" + content);
        JsonObject jsonObject = parseJson(content).getAsJsonObject();
        // Here "data" is an array, not an object as in the other requests. Each entry must be a
        // JSON object, or getAsJsonObject throws.
        JsonArray dataJsonArray = jsonObject.getAsJsonArray("data");

        List<HotKeyWordWithTag> hotKeyWordWithTagList = new ArrayList<>();

        // An empty array yields an empty list rather than null.
        for (int i = 0; i < dataJsonArray.size(); i++) {
            JsonObject dataJsonObject = dataJsonArray.get(i).getAsJsonObject();
            HotKeyWordWithTag hotKeyWordWithTag = JsonHelper.fromJson(dataJsonObject, HotKeyWordWithTag.class);
            hotKeyWordWithTagList.add(hotKeyWordWithTag);
        }

        return hotKeyWordWithTagList;
    }

    public static HotKeywordRequest createBasic(Callback<List<HotKeyWordWithTag>> callback) {
        Builder<List<HotKeyWordWithTag>> builder = new Builder<>();
        builder.setMd5("/app/keywordWithTag");
        builder.setCallback(callback);
        return new HotKeywordRequest(builder);
    }

    /**
     * Differs from createBasic only in setting FORCE_CACHE as the cache control.
     */
    public static HotKeywordRequest createWithPriority(Callback<List<HotKeyWordWithTag>> callback) {
        Builder<List<HotKeyWordWithTag>> builder = new Builder<>();
        builder.setMd5("/app/keywordWithTag");
        builder.setCacheControl(okhttp3.CacheControl.FORCE_CACHE);
        builder.setCallback(callback);
        return new HotKeywordRequest(builder);
    }
}
