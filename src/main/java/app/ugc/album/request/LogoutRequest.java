/*
 * Ends a UGC session. create posts the session id as a parameter with an empty body and method
 * code 2 to the UGC host. parseResponse ignores the body and returns the HTTP status code, or -1
 * if reading it throws.
 */
package app.ugc.album.request;

import java.util.HashMap;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import okhttp3.Response;

public class LogoutRequest extends CacheRequest {
    public LogoutRequest(Builder builder) {
        super(builder);
    }

    public static LogoutRequest create(final String sessionId, BaseRequest.Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);
        CacheRequest.Builder builder = new CacheRequest.Builder<>();
        builder.setPath("/ugc/logout");
        builder.setMethod(2);
        builder.setParams(params);
        builder.setBody("");
        builder.setUgcHost(true);
        builder.setCallback(callback);
        return new LogoutRequest(builder);
    }

    @Override
    public Integer parseResponse(Response responseBody, String response) throws Exception {
        try {
            // The body text is not examined, so a 200 status counts as the result whatever the
            // server wrote.
            return responseBody.code();
        } catch (Exception e) {
            return -1;
        }
    }
}
