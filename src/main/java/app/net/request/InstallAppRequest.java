/*
 * Builds a cache-clearing request that reports an install or an update of one package, marked by
 * taskType.
 */
package app.net.request;

import android.text.TextUtils;

import app.net.CacheRequest;

import java.util.HashMap;
import java.util.Map;

public class InstallAppRequest extends CacheRequest {

    public InstallAppRequest(Builder builder) {
        super(builder);
    }

    public static InstallAppRequest create(String sessionId, String utdid, boolean isUpdate, String packageName) {
        Builder builder = new Builder();
        Map<String, String> headers = new HashMap<>();
        // The utdid is used only when sessionId is null or empty, so exactly one of the two
        // identity headers is sent. The utdid is put even when it is itself null.
        if (!TextUtils.isEmpty(sessionId)) {
            headers.put("sessionId", sessionId);
        } else {
            headers.put("utdid", utdid);
        }
        headers.put("packageName", packageName);
        headers.put("taskType", isUpdate ? "update" : "install");
        builder.setMd5("/install/app");
        builder.setHeaders(headers);
        builder.setClearCache(true);
        return new InstallAppRequest(builder);
    }
}
