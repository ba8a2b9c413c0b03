/*
 * Base for HTTP requests that receive their results through OkHttp's Callback. It stores the URL,
 * a kind code, a caller tag, extra headers and the HttpManager, and uses the URL as the request
 * key. Subclasses may override getBody.
 */
package app.net;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Callback;
import okhttp3.Headers;

public abstract class BaseRequest2 implements Callback {
    public String url; //请求 URL
    public int kind;
    public Object tag; //标识
    public BaseRequest2 self;
    public HttpManager callback;
    public Map<String, String> headers;

    public BaseRequest2(int kind, String url, HttpManager callback) {
        this.kind = kind;
        this.url = url;
        this.self = this;
        this.headers = new HashMap<>();
        new HashMap<>();
        this.callback = callback;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getRequestKey() {
        return url;
    }

    /**
     * Returns null rather than an empty Headers when no headers were added, so callers must handle
     * null.
     */
    public Headers buildHeaders() {
        Headers.Builder builder = new Headers.Builder();
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                builder.add(key, headers.get(key));
            }
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * The base implementation supplies no body bytes.
     */
    public byte[] getBody(){
        return null;
    }
}
