/*
 * Fetches the "h5RankConfig" key from the config endpoint for platform id "1", forcing the network
 * with cache clearing on. It maps that key's array to a list of RankConfigModel, and a missing,
 * null or malformed value ends in null.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.RankConfigModel;

import java.util.ArrayList;
import java.util.HashMap;

import app.net.CacheRequest;

public class RankConfigRequest extends CacheRequest<ArrayList<RankConfigModel>> {

    public RankConfigRequest(Builder builder) {
        super(builder);
    }

    @Override
    public ArrayList<RankConfigModel> parseResponse(okhttp3.Response responseBody, String content) throws Exception {

        try {
            JsonObject jsonObject = parseJson(content).getAsJsonObject();
            JsonObject dataObject = jsonObject.getAsJsonObject("data");

            if (dataObject == null)
                return null;

            // A key holding JSON null serializes as the text "null", so this check skips it before
            // getAsJsonArray, which fails on a value that is not an array.
            if (dataObject.has("h5RankConfig") && !dataObject.get("h5RankConfig").toString().equals("null")) {
                JsonArray h5RankConfigJson = dataObject.getAsJsonArray("h5RankConfig");
                if (h5RankConfigJson == null)
                    return null;

                return JsonHelper.fromJson(h5RankConfigJson, new TypeToken<ArrayList<RankConfigModel>>() {
                }.getType());
            }
        } catch (Exception e) {
            // Exceptions, such as a value that is not an array, are swallowed into a null result.
            return null;
        }


        return null;
    }

    public static RankConfigRequest create(Callback<ArrayList<RankConfigModel>> callback) {
        HashMap<String, String> mHeaders = new HashMap<>();
        mHeaders.put("platformId", "1");
        mHeaders.put("keys", "h5RankConfig");
        Builder<ArrayList<RankConfigModel>> builder = new Builder<>();
        builder.setMd5("/config.get");
        builder.setHeaders(mHeaders);
        builder.setCallback(callback);
        builder.setClearCache(true);
        // FORCE_NETWORK is the okhttp3 cache control that skips any cached response.
        builder.setCacheControl(okhttp3.CacheControl.FORCE_NETWORK);
        return new RankConfigRequest(builder);
    }
}
