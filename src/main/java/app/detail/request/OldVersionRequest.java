/*
 * Requests one batch of a package's older versions by urlTag and start offset from
 * /app.historyVersion. parseResponse decodes data.version into AppOldVersionBean items. Unlike the
 * other requests, it first checks the response code.
 */
package app.detail.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.appdetail.bean.AppOldVersionBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import okhttp3.Response;

public class OldVersionRequest extends CacheRequest<List<AppOldVersionBean>> {

    public OldVersionRequest(Builder builder) {
        super(builder);
    }

    /**
     * Batch size is fixed at "10", and start is sent as a decimal string. No clearCache value is
     * set, so the builder's default applies.
     */
    public static OldVersionRequest newOldVersionRequest(String urlTag, int start, BaseRequest.Callback<List<AppOldVersionBean>> callback) {

        Map<String, String> map = new HashMap<String,String>();
        map.put("urlTag", urlTag);
        map.put("start", String.valueOf(start));
        map.put("size", "10");

        Builder builder = new Builder();
        builder.setMd5("/app.historyVersion");
        builder.setHeaders(map);
        builder.setCallback(callback);

        return new OldVersionRequest(builder);
    }


    @Override
    public List<AppOldVersionBean> parseResponse(Response body, String json) throws Exception {
        List<AppOldVersionBean> list = null;
        try {
            // Uses jsonParser directly rather than parseJson. The top-level code must be 200, and
            // any other value gives null. If code is missing, get returns null and getAsInt
            // throws, which the catch also turns into null.
            JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
            int result = jsonObject.get("code").getAsInt();
            if (200 == result) {
                jsonObject =  jsonObject.getAsJsonObject("data");
                if(jsonObject != null){
                    JsonArray jsonArray =  jsonObject.getAsJsonArray("version");
                    if (jsonArray != null) {
                        Type type = new TypeToken<List<AppOldVersionBean>>(){}.getType();
                        // An empty version array yields an empty list, not null.
                        list = gson.fromJson(jsonArray, type);
                    }
                }
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }
}
