/*
 * Requests search suggestions for a keyword. create sends the keyword, the screen size from
 * DisplayUtil and a fixed "v" of "4", and keeps the keyword on the request. parseResponse maps
 * "data" to a SearchHint, copies "common.batchId" onto it when present and returns the result of
 * AppInstallHelper.removeInstalledHint.
 */
package app.net.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.SearchHint;

import java.util.HashMap;

import app.net.CacheRequest;
import app.util2.AppInstallHelper;
import app.util2.DisplayUtil;
import app.util2.LogUtils;

/**
 * 搜索建议
 */
public class SearchHintRequest extends CacheRequest<SearchHint> {

    /**
     * Set by create so the request carries the keyword it was made for; it stays null for requests
     * built through the constructor.
     */
    public String keyword;

    public SearchHintRequest(Builder builder) {
        super(builder);
    }

    @Override
    public SearchHint parseResponse(okhttp3.Response response, String content) throws Exception {
        LogUtils.logInfo("SearchHintListRequest :" + content);
        JsonObject jsonObject = parseJson(content).getAsJsonObject();
        JsonObject commonObj = jsonObject.getAsJsonObject("common");
        JsonObject dataObj = jsonObject.getAsJsonObject("data");
        SearchHint searchHint = JsonHelper.fromJson(dataObj, SearchHint.class);

        // The batch id is optional, but the "common" object itself must be present, or has() is
        // called on null.
        if(commonObj.has("batchId")){
            searchHint.setBatchId(commonObj.get("batchId").getAsString());
        }

        return AppInstallHelper.removeInstalledHint(searchHint);
    }


    public static SearchHintRequest create(Context context, final String keyword,
                                                Callback<SearchHint> callback) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("keyword", keyword);
        headers.put("resolution", DisplayUtil.getScreenSize(context));
        headers.put("v", "4");
        Builder<SearchHint> builder = new Builder<>();

        builder.setMd5("/searchHit");
        builder.setCallback(callback);
        builder.setHeaders(headers);
        SearchHintRequest request = new SearchHintRequest(builder);
        request.keyword = keyword;
        return request;
    }
}
