/*
 * Loads one configuration entry from the /config.get endpoint. create asks for the key
 * H5UserCenterEntry with platformId 1, and parseResponse takes the object of that name out of data
 * and maps it to H5UserCenterEntryConfig. An empty body, a missing data object, a missing key or
 * any exception during parsing all end in null.
 */
package app.net.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.H5UserCenterEntryConfig;

import java.lang.reflect.Type;
import java.util.HashMap;

import app.net.CacheRequest;
import okhttp3.Response;

public class H5UserCenterEntryRequest extends CacheRequest<H5UserCenterEntryConfig> {

    public H5UserCenterEntryRequest(Builder builder) {
        super(builder);
    }

    public static H5UserCenterEntryRequest create( final Callback<H5UserCenterEntryConfig> callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("platformId", "1");
        // The keys header and the member name read in parseResponse must match; if one changes
        // without the other, every response parses to null.
        headers.put("keys", "H5UserCenterEntry");
        Builder builder = new Builder<>();
        builder.setMd5("/config.get");
        builder.setHeaders(headers);
        builder.setCallback(callback);
        H5UserCenterEntryRequest request = new H5UserCenterEntryRequest(builder);
        return request;
    }

    @Override
    public H5UserCenterEntryConfig parseResponse(Response rawResponseBody, String respString) throws Exception {
        if (TextUtils.isEmpty(respString)) {
            return null;
        }
        try {
            JsonElement jsonElement = parseJson(respString);
            if (jsonElement == null) {
                return null;
            }
            JsonObject jsonObject = jsonElement.getAsJsonObject().getAsJsonObject("data");
            if (jsonObject == null) {
                return null;
            }

            if (jsonObject.has("H5UserCenterEntry")) {
                Type type = new TypeToken<H5UserCenterEntryConfig>(){}.getType();
                H5UserCenterEntryConfig h5UserCenterEntryConfig = gson.fromJson(
                        jsonObject.getAsJsonObject("H5UserCenterEntry"), type);
                return h5UserCenterEntryConfig;
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }

}
