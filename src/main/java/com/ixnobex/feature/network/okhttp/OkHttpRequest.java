/*
 * Abstract OkHttp request that carries its method code, URL, header and parameter maps, and the
 * client wrapper used to send it. It converts its header map into OkHttp Headers and cancels
 * itself through the wrapper by its own tag.
 */
package com.ixnobex.feature.network.okhttp;

import network.HttpClientWrapper;
import app.net.http.client.VideoSurface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Headers;

public abstract class OkHttpRequest<T> implements Callback, VideoSurface<T> {


    /**
     * Method codes stored in the method field.
     */
    public interface Method {

        int GET = 1;
        int POST = 2;
        int PUT = 3;
        int DELETE = 4;
        int HEAD = 5;
        int OPTIONS = 6;
        int TRACE = 7;
        int PATCH = 8;
    }

    public int method;
    public String url;
    public Map<String, String> mHeaders;
    public Map<String, String> mParams;
    public OkHttpRequest tag;
    public HttpClientWrapper mHttpClientWrapper;

    public OkHttpRequest(int method, String url, HttpClientWrapper mHttpClientWrapper) {
        this.method = method;
        this.url = url;
        // Because the tag is the request itself, cancel can pass this to cancelTag.
        this.tag = this;

        mHeaders = new HashMap<>();
        mParams = new HashMap<>();

        this.mHttpClientWrapper = mHttpClientWrapper;
    }

    /**
     * Returns null rather than an empty Headers when the map is null or empty; otherwise each key
     * and value is added while holding the map's lock.
     */
    public Headers buildHeaders() {
        Headers.Builder builder = new Headers.Builder();
        if (mHeaders != null && !mHeaders.isEmpty()) {
            synchronized (mHeaders) {
                Iterator<String> iterator = mHeaders.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    builder.add(key, mHeaders.get(key));
                }
            }
            return builder.build();
        } else
            return null;
    }

    public void cancel() {
        mHttpClientWrapper.cancelTag(this);
    }

    public String getUrl() {
        return url;
    }
}
