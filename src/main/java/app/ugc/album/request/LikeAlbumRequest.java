/*
 * Sends a like request with the album id, session id and a status value through a URL with a
 * timestamp, skipping the HTTP cache. It returns the reply's top-level code as the result.
 */
package app.ugc.album.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.CacheControl;

public class LikeAlbumRequest extends SignedRequest<Integer> {
    public LikeAlbumRequest(int method, String url, Callback<Integer> callback, CacheControl format) {
        super(method, url, callback, format);
    }

    public static LikeAlbumRequest create(
            Callback<Integer> callback, final int albumId,
            final String sessionId, final int status) {
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(albumId));
        params.put("sessionId", sessionId);
        params.put("status", String.valueOf(status));

        String url = buildSignedUrl("/ugc/album/like", params);
        return new LikeAlbumRequest(1, url, callback, CacheControl.FORCE_NETWORK);
    }

    @Override
    public Integer parseResponse(Response responseBody, String response) throws Exception {
        // Only null is checked here, not an empty string; an empty string goes on to the parser.
        if(response != null){
            JsonElement jsonElement = jsonParser.parse(response);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // A reply without "code" throws here, and the exception leaves parseResponse.
            return jsonObject.get("code").getAsInt();
        }
        // A null reply yields 0 instead of a server code.
        return 0;  //default value
    }
}
