/*
 * Posts a comment on an album. The album id, session id and comment text all go into the URL, and
 * the request uses method code 2 without the HTTP cache. parseResponse returns a PostCommentResult
 * or throws. An empty reply gives default fields; otherwise the top-level code is copied in, and
 * the commentId too when "data" exists.
 */
package app.ugc.album.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.album.bean.PostCommentResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.CacheControl;

public class PostCommentRequest extends SignedRequest<PostCommentResult> {
    /**
     * The posted text, kept on the request; parseResponse does not read it.
     */
    public String content;

    public PostCommentRequest(int method, String url,
                              Callback<PostCommentResult> callback, CacheControl format) {
        super(method, url, callback, format);
    }

    public static PostCommentRequest create(Callback<PostCommentResult> callback,
                                            final int albumId, final String sessionId, final String content) {
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(albumId));
        params.put("sessionId", sessionId);
        params.put("content", content);

        String url = buildSignedUrl("/ugc/album/comment", params);
        PostCommentRequest request = new PostCommentRequest(2, url, callback,
                CacheControl.FORCE_NETWORK);
        request.content = content;
        return request;
    }

    @Override
    public PostCommentResult parseResponse(Response responseBody, String response) throws Exception {
        PostCommentResult result = new PostCommentResult();
        if (TextUtils.isEmpty(response)) {
            // An empty reply gives a result whose fields are left at their defaults, not null.
            return result;
        }

        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonObject data = jsonObject.getAsJsonObject("data");
        // Read from the outer object; a reply without "code" throws.
        int code = jsonElement.getAsJsonObject().get("code").getAsInt();

        result.code = code;
        if (data != null) {
            // When "data" exists it must hold "commentId"; otherwise get returns null and
            // getAsString throws.
            result.commentId = data.get("commentId").getAsString();
        }

        return result;
    }
}
