/*
 * Builds and parses the cached request for one agility id. create puts the id into an "id" header
 * and sets the request path, and parseResponse turns the JSON body into Agility objects stamped
 * with the response's batch id.
 */
package app.agility;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.ListUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.Agility;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class AgilityRequest extends CacheRequest<List<Agility>> {

    public AgilityRequest(Builder builder) {
        super(builder);
    }

    public static AgilityRequest create(int agilityId, BaseRequest.Callback<List<Agility>> callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("id", String.valueOf(agilityId));

        CacheRequest.Builder builder = new CacheRequest.Builder();
        builder.setMd5("/agility/getConfig");
        builder.setHeaders(headers);
        builder.setCallback(callback);

        return new AgilityRequest(builder);
    }

    @Override
    public List<Agility> parseResponse(Response responseBody, String response) throws Exception {
        JsonObject root = jsonParser.parse(response).getAsJsonObject();
        int code = root.get("code").getAsInt();
        if (code == 200) {
            JsonObject data = root.getAsJsonObject("data");
            JsonObject common = root.getAsJsonObject("common");

            // batchId stays null when common or its batchId field is missing, and in that case the
            // parsed items are left untouched.
            String batchId = null;
            if (common != null && common.get("batchId") != null) {
                batchId = common.get("batchId").getAsString();
            }

            if (data != null) {
                JsonArray agilityArray = data.getAsJsonArray("agility");
                if (agilityArray != null) {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds Agility objects rather than maps.
                    List<Agility> agilities = gson.fromJson(agilityArray, new TypeToken<List<Agility>>(){}.getType());
                    if (ListUtils.isListNotEmpty(agilities) && batchId != null) {
                        for (Agility agility : agilities) {
                            agility.setBatchId(batchId);
                        }
                    }
                    return agilities;
                }
            }
        }
        return null;
    }
}
