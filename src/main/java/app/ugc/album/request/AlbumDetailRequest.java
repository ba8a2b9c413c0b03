/*
 * Loads one album's details through a URL carrying the album id, session id and a timestamp, and
 * returns an AlbumDetail holding the server's top-level code. parseResponse logs the raw reply and
 * maps the "data" object with Gson. When "data" is absent it still builds an empty AlbumDetail, so
 * callers can read the code.
 */
package app.ugc.album.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.album.bean.AlbumDetail;

import java.util.HashMap;
import java.util.Map;

import app.util2.LogUtils;
import okhttp3.Response;
import okhttp3.CacheControl;

public class AlbumDetailRequest extends SignedRequest<AlbumDetail> {
    public static final String TAG = "b";

    public AlbumDetailRequest(int method, String url, Callback<AlbumDetail> callback,
                              CacheControl format) {
        super(method, url, callback, format);
    }

    /**
     * support selects the cache control, CacheControl.FORCE_NETWORK when true and none when false. The session id is
     * signed into the URL along with the timestamp.
     */
    public static AlbumDetailRequest create(boolean support, Callback<AlbumDetail> callback,
                                            int albumId, final String sessionId) {
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(albumId));
        params.put("sessionId", sessionId);

        String url = buildSignedUrl("/ugc/album/detail", params);
        return new AlbumDetailRequest(1, url, callback, support ? CacheControl.FORCE_NETWORK : null);
    }

    @Override
    public AlbumDetail parseResponse(Response responseBody, String response) throws Exception {
        // Logged before the empty check, so an empty reply is logged too.
        LogUtils.logInfo(TAG, response);
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject = jsonObject.getAsJsonObject("data");
        // The code is read from the outer object because jsonObject was just reassigned to "data";
        // a reply without "code" throws here, and the exception leaves parseResponse.
        int code = jsonElement.getAsJsonObject().get("code").getAsInt();

        AlbumDetail detail = gson.fromJson(jsonObject, AlbumDetail.class);
        // Gson returns null for a missing "data" object; a blank AlbumDetail stands in so the code
        // can still be attached. For example, a reply with code 404 and no data gives an empty
        // detail with code 404.
        if (detail == null) {
            detail = new AlbumDetail();
        }
        detail.code = code;

        return detail;
    }
}
