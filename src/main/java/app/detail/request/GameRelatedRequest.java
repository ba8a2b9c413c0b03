/*
 * Fetches related content for one publishId from /v3/app/detail/gameSpecial and combines it into a
 * single GameRelated. parseResponse reads three optional sections of the data object. welfare.size
 * goes into giftSize, news into information and videos into braroRia.
 */
package app.detail.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.appdetail.bean.GameInformation;
import com.mobile.indiapp.appdetail.bean.GameRelated;
import com.mobile.indiapp.appdetail.bean.BraroRia;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import app.net.BaseRequest;
import app.net.CacheRequest;
import okhttp3.Response;

public class GameRelatedRequest extends CacheRequest<GameRelated> {

    public GameRelatedRequest(Builder builder) {
        super(builder);
    }

    public static GameRelatedRequest newGameRelatedRequest(BaseRequest.Callback callback, String publishId, boolean clearCache) {
        // Sized for its single entry, since only publishId is sent. This request has no paging
        // values.
        HashMap<String, String> headers = new HashMap<String, String>(1);
        headers.put("publishId", publishId);

        Builder builder = new Builder();

        builder.setCallback(callback);
        builder.setClearCache(clearCache);
        builder.setHeaders(headers);
        builder.setMd5("/v3/app/detail/gameSpecial");

        return new GameRelatedRequest(builder);
    }

    @Override
    public GameRelated parseResponse(Response body, String json) {
        try {
            JsonElement jsonElement = parseJson(json);
            if (jsonElement == null) {
                return null;
            }

            // Created before the data check and discarded if data turns out to be missing.
            GameRelated related = new GameRelated();

            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonObject dataObject = jsonObject.getAsJsonObject("data");
            if (dataObject == null) {
                return null;
            }

            JsonObject welfareObject = dataObject.getAsJsonObject("welfare");
            // A size member holding JSON null still passes this check. getAsInt then throws, and
            // the catch turns the whole result into null, so all the sections are lost.
            if (welfareObject != null && welfareObject.get("size") != null) {
                related.giftSize = welfareObject.get("size").getAsInt();
            }

            // Each section is read on its own. If news or videos is absent, that field keeps
            // whatever GameRelated set it to, and the other sections are still filled.
            JsonArray newsArray = dataObject.getAsJsonArray("news");
            if (newsArray != null) {
                Type type = new TypeToken<List<GameInformation>>(){}.getType();
                related.information = gson.fromJson(newsArray, type);
            }

            JsonArray videoArray = dataObject.getAsJsonArray("videos");
            if (videoArray != null) {
                Type type = new TypeToken<List<BraroRia>>(){}.getType();
                related.braroRia = gson.fromJson(videoArray, type);
            }

            return related;
        } catch (Exception e) {
            return null;
        }
    }
}
