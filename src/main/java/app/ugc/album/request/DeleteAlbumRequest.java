/*
 * Deletes an album and reports which one was deleted. create sends the album id, session id and
 * user id as parameters with an empty body and method code 2 to the UGC host, and keeps the album
 * id on the request. parseResponse returns that id when the reply's top-level code is 200, and 0
 * for any other code or for a reply it cannot parse.
 */
package app.ugc.album.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import okhttp3.Response;

public class DeleteAlbumRequest extends CacheRequest {
    /**
     * Stored so parseResponse can return it on success; a result of 0 means failure.
     */
    public int albumId;

    public DeleteAlbumRequest(CacheRequest.Builder builder, int albumId) {
        super(builder);
        this.albumId = albumId;
    }

    public static DeleteAlbumRequest create(final int albumId, final String sessionId, final String uid,
                                            BaseRequest.Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(albumId));
        params.put("sessionId", sessionId);
        params.put("uid", uid);
        CacheRequest.Builder builder = new CacheRequest.Builder<>();
        builder.setPath("/ugc/album/delete");
        builder.setParams(params);
        builder.setUgcHost(true);
        builder.setMethod(2);
        builder.setBody("");
        builder.setCallback(callback);
        return new DeleteAlbumRequest(builder, albumId);
    }

    @Override
    public Integer parseResponse(Response responseBody, String response) throws Exception {
        int result = 0;
        try {
            JsonElement jsonElement = jsonParser.parse(response);
            if (jsonElement != null) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                int code = jsonObject.get("code").getAsInt();
                // For example, albumId 57 with a reply code of 200 gives 57, and a reply code of
                // 403 gives 0.
                result = code == 200 ? albumId : 0;
            }
        } catch (Exception e) {
        }

        return result;
    }
}
