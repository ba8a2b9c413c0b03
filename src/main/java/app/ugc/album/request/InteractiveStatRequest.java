/*
 * Fetches a user's interaction statistics through a URL carrying the user id and a timestamp, sent
 * without the HTTP cache. The reply's "data" object is mapped to AlbumsStatusPushMsg.
 */
package app.ugc.album.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.album.bean.AlbumsStatusPushMsg;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.CacheControl;

public class InteractiveStatRequest extends SignedRequest<AlbumsStatusPushMsg> {
    public InteractiveStatRequest(int method, String url, Callback<AlbumsStatusPushMsg> callback, CacheControl format) {
        super(method, url, callback, format);
    }

    /**
     * Only uid is signed into the URL. The response uses cache control CacheControl.FORCE_NETWORK.
     */
    public static InteractiveStatRequest create(Callback<AlbumsStatusPushMsg> callback, final String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);

        String url = buildSignedUrl("/ugc/user/interactiveStat", params);
        return new InteractiveStatRequest(1, url, callback, CacheControl.FORCE_NETWORK);
    }

    @Override
    public AlbumsStatusPushMsg parseResponse(Response responseBody, String response) throws Exception {
        // An empty reply gives null. A reply without "data" also gives null, because Gson returns
        // null for a null tree.
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        // There is no try/catch here, so malformed JSON reaches the caller of parseResponse as an
        // exception.
        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonObject data = jsonObject.getAsJsonObject("data");

        return gson.fromJson(data, AlbumsStatusPushMsg.class);
    }
}
