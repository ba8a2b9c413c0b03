/*
 * Fetches one page of an album's comments and turns the reply's "data" object into AlbumComments.
 * create puts the album id, the page and a fixed size of 20 into a parameter map.
 * SignedRequest.buildSignedUrl then adds the timestamp and partner parameters and builds the URL,
 * and the request is sent with method code 1.
 */
package app.ugc.album.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.album.bean.AlbumComments;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class AlbumCommentsRequest extends SignedRequest<AlbumComments> {
    /**
     * Page number copied from create and kept on the request; parseResponse does not read it.
     */
    public int page;

    public AlbumCommentsRequest(int method, String url, Callback<AlbumComments> callback) {
        super(method, url, callback);
    }

    public static AlbumCommentsRequest create(
            Callback<AlbumComments> callback, final int albumId, final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(albumId));
        params.put("page", String.valueOf(page));
        params.put("size", "20");

        String url = buildSignedUrl("/ugc/album/commentList", params);
        AlbumCommentsRequest request = new AlbumCommentsRequest(1, url, callback);
        request.page = page;
        return request;
    }

    @Override
    public AlbumComments parseResponse(Response responseBody, String response) throws Exception {
        // An empty or null body yields null rather than an empty AlbumComments.
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonObject data = jsonObject.getAsJsonObject("data");

        // A reply without "data" gives a null tree, and Gson returns null for it, so the caller
        // gets null in that case too.
        return gson.fromJson(data, AlbumComments.class);
    }
}
