/*
 * Builds a cache-clearing request for the first-login completion endpoint, adding the session id
 * as a header only when it is non-empty, so an empty id sends an empty header map.
 */
package app.net.request;

import android.text.TextUtils;

import app.net.CacheRequest;

import java.util.HashMap;
import java.util.Map;

public class CompleteLoginRequest extends CacheRequest {

    public CompleteLoginRequest(Builder builder) {
        super(builder);
    }

    public static CompleteLoginRequest create(String sessionId) {
        Builder builder = new Builder();
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(sessionId)) {
            headers.put("sessionId", sessionId);
        }
        builder.setMd5("/uac/app/complete/loginfirst");
        builder.setHeaders(headers);
        builder.setClearCache(true);
        return new CompleteLoginRequest(builder);
    }
}
