/*
 * Loads one page of popular albums through a URL carrying the page, a size of 10 and a timestamp.
 * The reply's "data" object is mapped into an AlbumInfoPack. The page number is also stored in the
 * public page field. Empty replies and replies without "data" give null, and malformed JSON throws
 * out of parseResponse.
 */
package app.ugc.album.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.album.bean.AlbumInfoPack;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.CacheControl;

public class PopularAlbumsRequest extends SignedRequest<AlbumInfoPack> {
    /**
     * Copied from create; parseResponse does not read it.
     */
    public int page;

    public PopularAlbumsRequest(int method, String url, Callback<AlbumInfoPack> callback, CacheControl format) {
        super(method, url, callback, format);
    }

    /**
     * Asks for ten albums per page. support set to true gives cache control CacheControl.FORCE_NETWORK, and false
     * leaves it null.
     */
    public static PopularAlbumsRequest create(boolean support, Callback<AlbumInfoPack> callback, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", "10");

        String url = buildSignedUrl("/ugc/album/popular", params);
        PopularAlbumsRequest request = new PopularAlbumsRequest(1, url, callback,
                support ? CacheControl.FORCE_NETWORK : null);
        request.page = page;
        return request;
    }

    @Override
    public AlbumInfoPack parseResponse(Response responseBody, String response) throws Exception {
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        // No try/catch here, so a body that is not a JSON object throws to the caller.
        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonObject data = jsonObject.getAsJsonObject("data");

        return gson.fromJson(data, AlbumInfoPack.class);
    }
}
