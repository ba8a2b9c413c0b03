/*
 * Gson helpers for install-related JSON. One merges an array of string-to-string objects into a
 * single map. The other copies common.batchId into a CommonParams when present.
 */
package app.util2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.CommonParams;

import java.util.HashMap;
import java.util.Map;

public class InstallJsonUtils {

    /**
     * Elements are merged in order, so later keys overwrite earlier ones: [{"a":"1"},{"a":"2"}]
     * gives a=2. A null array throws.
     */
    public static Map<String, String> parseParamsMap(JsonArray params, Gson gson) {
        Map<String, String> map = new HashMap<>();

        for (JsonElement param : params) {
            map.putAll((Map) gson.fromJson(param, (new TypeToken<Map<String, String>>() {
            }).getType()));
        }

        return map;
    }

    /**
     * Any parse error, such as a non-object element or a non-object "common", is printed and
     * ignored, leaving commonParams unchanged.
     */
    public static void applyBatchId(JsonElement jsonElement, CommonParams commonParams) {
        try {
            if (jsonElement != null && commonParams != null) {
                JsonObject jsonObject = jsonElement.getAsJsonObject().getAsJsonObject("common");
                if (jsonObject != null) {
                    JsonElement batchIdElement = jsonObject.get("batchId");
                    if (batchIdElement != null) {
                        commonParams.setBatchId(batchIdElement.getAsString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
