/*
 * Runs one HTTP request over OkHttp and layers an app-level response cache from HttpCacheManager
 * on top of it. sendRequest chooses between serving a stored body through onResponseCache and
 * calling callResponse, which builds the OkHttp Request and hands it to the client wrapper.
 * onResponse and onFailure then parse and store the body, or fall back to a stored copy through
 * interceptRequestFailure. Every listener callback is posted through mHttpClientWrapper rather
 * than invoked directly. cacheKey, set only in sendRequest, links the lookup and save steps.
 */
package com.ixnobex.feature.network.okhttp;

import android.text.TextUtils;

import network.CommonConfig;
import network.HttpClientWrapper;
import app.util.Logger;
import app.util2.GzipUtil;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ixnobex.feature.network.okhttp.chache.Cache;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;

import network.cache.HttpCacheManager;

public abstract class BaseRequestWrapper<T> extends OkHttpRequest<T> {
    public static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/html; charset=utf-8");
    public Request mRequest;
    /**
     * Set true once the request has been handed to the client wrapper, and cleared when onResponse
     * finishes.
     */
    public boolean isRunning;
    public CommonConfig mHttpUtil = new CommonConfig();
    public final Gson mGson = new Gson();
    public final JsonParser mJsonParser = new JsonParser();
    /**
     * Built in sendRequest only when the app cache is ready and caching is allowed. While it is
     * null or empty, responses are neither saved nor used as a fallback.
     */
    public String cacheKey;
    public CacheControl mCache;
    /**
     * When true, a body served from the cache is followed by a network request in
     * onResponseCache's finally block.
     */
    public boolean mNeedUpdateData;
    public boolean mClearCache;
    public Map<String,String> allParams;

    public ResponseListener<T> mResponseListener;

    public BaseRequestWrapper(int method, String url,
                              ResponseListener<T> listener) {
        this(method, url,  OkHttpClientWrapperFactory.getInstance().getClientWrapper(), listener);
    }

    public BaseRequestWrapper(int method, String url, HttpClientWrapper httpClientWrapper,
                              ResponseListener<T> listener) {
        super(method, url, httpClientWrapper);
        mResponseListener = listener;
    }

    /**
     * Merges into mHeaders while holding its lock; null or empty maps are ignored.
     */
    public void addHeaders(Map headers) {
        if (headers == null || headers.isEmpty()) {
            return;
        }
        synchronized (mHeaders) {
            mHeaders.putAll(headers);
        }
    }

    public void addParams(Map params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        mParams.putAll(params);
    }


    /**
     * Any exception while building or handing off the request is reported through onFailure with a
     * null call and exception. That path can still serve a cached body, or else gives the listener
     * a null exception.
     */
    public void callResponse() {
        try {

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(this.url);
            requestBuilder.tag(tag);

            // method 2 posts the params as a form body
            if (OkHttpRequest.Method.POST == method && allParams != null) {

                FormBody.Builder formBody = new FormBody.Builder();
                for (Map.Entry<String,String> param: allParams.entrySet()) {
                    // Entries with a null key or value are left out of the form body.
                    if (param.getValue() != null && param.getKey() != null) {
                        formBody.add(param.getKey(), String.valueOf(param.getValue()));
                    }
                }
                requestBuilder.post(formBody.build());
            }

            if (buildHeaders() != null) {
                requestBuilder.headers(buildHeaders());
            }
            // OkHttp's CacheControl is attached only while the app cache is not ready, so in that
            // case OkHttp's own disk cache applies the directives. Otherwise sendRequest has
            // already applied them against HttpCacheManager.
            if (mCache != null && !HttpCacheManager.getInstance().isCacheReady()) {
                requestBuilder.cacheControl(mCache);
            }
            mRequest = requestBuilder.build();
            // Passes this object along with the request; its onResponse and onFailure overrides
            // receive the outcome.
            mHttpClientWrapper.enqueue(mRequest, this);

            isRunning = true;
        } catch (Exception exception) {
            onFailure(null, null);
        }
    }

    public CacheControl getCache() {
        return mCache;
    }

    public Request getRequest() {
        return mRequest;
    }

    public String getResponseCharSet(Response response) {
        return mHttpUtil.getCharset(response);
    }

    // falls back to a cached body when the network request fails
    public boolean interceptRequestFailure() {
        // The fallback applies only when the app cache is ready, a cacheKey exists and mCache has
        // a positive max age. Expiry is not checked here, so a stored entry of any age is served.
        if (HttpCacheManager.getInstance().isCacheReady() && !TextUtils.isEmpty(cacheKey) && mCache.maxAgeSeconds() > 0) {
            Cache.Entry entry = HttpCacheManager.getInstance().getCache().get(cacheKey);
            if (entry != null && entry.data != null && entry.data.length != 0) {
                // mNeedUpdateData is cleared while onResponseCache runs so the fallback does not
                // start another network request, and is then restored.
                boolean needUpdate = mNeedUpdateData;
                mNeedUpdateData = false;
                onResponseCache(cacheKey, new String(entry.data));
                mNeedUpdateData = needUpdate;
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // With no listener the method returns at once, so no cache fallback is tried either.
        if (mResponseListener == null) {
            return;
        }
        if (interceptRequestFailure()) {
            return;
        }

        mHttpClientWrapper.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mResponseListener != null) {
                        mResponseListener.onResponseFailure(e, tag);
                    }
                } catch (Exception e) {
                    Logger.debug("http_log_tag", "network onFailure exception=" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        try {
            // A non-2xx response first tries the cache fallback. Only when no stored body is
            // served is the listener told of the failure.
            if (!response.isSuccessful()) {
                if (interceptRequestFailure()) {
                    return;
                }
                if (mResponseListener != null) {
                    mHttpClientWrapper.post(new Runnable() {
                        @Override
                        public void run() {
                        // A 504 whose response.message() is exactly this text becomes NoCacheException;
                        // any other failed response becomes NemoRequestException.
                        if (response.code() == 504 && "Unsatisfiable Request (only-if-cached)".equals(response.message())) {
                            try {
                                if (mResponseListener != null) {
                                    mResponseListener.onResponseFailure(new NoCacheException("Unexpected: No local cache"), tag);
                                }
                            } catch (Exception e) {
                                Logger.error("http_log_tag", "network response exception=" + e.getMessage());
                            }
                        } else {
                            try {
                                if (mResponseListener != null) {
                                    mResponseListener.onResponseFailure(new NemoRequestException(response.headers(), response.code(), response.message()), tag);
                                }
                            } catch (Exception e) {
                                Logger.error("http_log_tag", "network response exception=" + e.getMessage());
                            }
                        }
                        }
                    });
                }
                return;
            }

            // Parsing runs before anything is posted. A null result cancels calls with this tag,
            // but the listener is still posted a success carrying null.
            final T t = parseNetworkResponse(response);
            if (t == null) {
                mHttpClientWrapper.cancel(tag);
            }
            if (mResponseListener != null) {
                mHttpClientWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mResponseListener != null) {
                                // The cache flag is true when OkHttp answered from its own cache.
                                mResponseListener.onResponseSuccess(t, tag, response.cacheResponse() != null);
                            }
                        } catch (Exception e) {
                            Logger.debug("http_log_tag", "network response exception=" + e.getMessage());
                        }
                    }
                });
            }
        } catch (final Exception e) {
            Logger.debug("http_log_tag", "network response exception=" + e.getMessage());
            if (mResponseListener != null) {
                mHttpClientWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mResponseListener != null) {
                                mResponseListener.onResponseFailure(e, tag);
                            }
                        } catch (Exception e) {
                            Logger.debug("http_log_tag", "network response exception=" + e.getMessage());
                        }
                    }
                });
            }
        } finally {
            // This also runs after the early returns above, so isRunning is reset and the body
            // closed on both the failure and success paths.
            isRunning = false;
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * Returns null for a missing body or a failed gzip decompression, and decompresses only when
     * Content-Encoding is exactly "gzip". The text is decoded with the charset from CommonConfig
     * and passed to parseResponse. Exceptions from parsing propagate to onResponse's catch, while
     * Errors are caught here and turn into null.
     */
    public T parseNetworkResponse(Response response) throws Exception {
        if (response == null || response.body() == null) {
            return null;
        }

        byte[] httpResponseContent = null;
        if ("gzip".equals(response.headers().get("Content-Encoding"))) {
            httpResponseContent = GzipUtil.decompress(response.body().bytes());
            if (null == httpResponseContent) {
                return null;
            }
        } else {
            httpResponseContent = response.body().bytes();
        }

        if ( httpResponseContent == null) {
            return null;
        }
        try {
            String decoderStr = new String(httpResponseContent, getResponseCharSet(response));
            Logger.debug("http_log_tag", decoderStr);
            T t = parseResponse(response, decoderStr);
            // Stored only when parsing gave a non-null result. mCache.maxAgeSeconds() takes precedence over
            // mCache.maxStaleSeconds(); either is multiplied by 1000, so 300 is saved as 300000.
            if (!mCache.noStore() && t != null && !TextUtils.isEmpty(cacheKey) && HttpCacheManager.getInstance().isCacheReady()) {
                if (mCache.maxAgeSeconds() > 0) {
                    HttpCacheManager.getInstance().saveResponse(cacheKey, decoderStr, mCache.maxAgeSeconds() * 1000);
                } else if (mCache.maxStaleSeconds() > 0) {
                    HttpCacheManager.getInstance().saveResponse(cacheKey, decoderStr, mCache.maxStaleSeconds() * 1000);
                }
            }
            return t;
        } catch (Error e) {
            e.printStackTrace();
            return null;
        }
    }

    // delivers a cached body, then refreshes from the network when an update is wanted
    private void onResponseCache(String cacheKey, final String response) {
        T result = null;
        try {
            if (response != null) {
                // parseResponse receives null in place of a Response for stored bodies.
                result = parseResponse(null, response);
            }
            // A null body or a null parse result deletes the stored entry, yet the listener still
            // receives onResponseSuccess with null and the cache flag set to true.
            if (result == null) {
                HttpCacheManager.getInstance().getCache().remove(cacheKey);
            }
            if (mResponseListener != null) {
                final T t = result;
                mHttpClientWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mResponseListener != null) {
                                mResponseListener.onResponseSuccess(t, tag, true);
                            }
                        } catch (Exception e) {
                            Logger.debug("http_log_tag", "cache response exception=" + e.getMessage());
                        }
                    }
                });
            }
        } catch (final Exception e) {
            Logger.debug("http_log_tag", "cache response exception=" + e.getMessage());
            if (mResponseListener != null) {
                mHttpClientWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mResponseListener != null) {
                                mResponseListener.onResponseFailure(e, tag);
                            }
                        } catch (Exception e) {
                            Logger.debug("http_log_tag", "cache response exception=" + e.getMessage());
                        }
                    }
                });
            }
        } finally {
            // Runs even after a parse failure, so a wanted refresh still reaches the network.
            if (mNeedUpdateData) {
                callResponse();
            }
        }
    }



    /**
     * Checks in order: cancel and clear if asked, then the onlyIfCached path, then a fresh stored
     * entry, and otherwise the network.
     */
    public void sendRequest() {
        Logger.debug("http_log_tag", "getUrl==" + this.url);
        // Cancelling by tag stops earlier calls with the same tag; the stored entry is dropped
        // further down once cacheKey is known.
        if (mClearCache) {
            mHttpClientWrapper.cancel(tag);
        }
        // If the app cache is not ready, mCache is null or it carries no-cache, the request goes
        // straight to the network and cacheKey stays unset.
        if (HttpCacheManager.getInstance().isCacheReady() && mCache != null && !mCache.noCache()) {
            // the cache key is built from the url without its query string
            String url = this.url;
            if (!(this.url.indexOf("?")<=0)) {
                url = this.url.substring(0,this.url.indexOf("?"));
            }
            cacheKey = HttpCacheManager.getInstance().buildCacheKey(url, allParams);
            if (mClearCache) {
                HttpCacheManager.getInstance().getCache().remove(cacheKey);
            }
            Cache.Entry entry = HttpCacheManager.getInstance().getCache().get(cacheKey);
            // When mCache.onlyIfCached() is true the network is reached only through onResponseCache with
            // mNeedUpdateData set; with no stored entry nothing is delivered. An expired entry is
            // passed on as null.
            if (mCache.onlyIfCached()) {
                if (entry != null && entry.data != null && entry.data.length != 0) {
                    if (!entry.isExpired(mCache.maxAgeSeconds() * 1000)) {
                        onResponseCache(cacheKey, new String(entry.data));
                    } else {
                        onResponseCache(cacheKey, null);
                    }
                }
                return;
            }
            // If neither mCache.maxAgeSeconds() nor mCache.maxStaleSeconds() is positive, the request is sent without
            // checking the stored entry. With maxAgeSeconds() 0 and
            // maxStaleSeconds() 60, the expiry check uses 60000.
            if (mCache.maxAgeSeconds() > 0 || mCache.maxStaleSeconds() > 0) {
                int maxAge = mCache.maxAgeSeconds() > 0 ? mCache.maxAgeSeconds() : mCache.maxStaleSeconds();
                if (entry != null && entry.data != null && entry.data.length != 0 && !entry.isExpired(maxAge * 1000)) {
                    onResponseCache(cacheKey, new String(entry.data));
                    return;
                }
            }
            callResponse();
        } else {
            callResponse();
        }
    }

    public void setCache(CacheControl cache) {
        mCache = cache;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Callbacks arrive through the client wrapper's post. tag is this request's tag, and cache is
     * true for bodies served from either cache.
     */
    public interface ResponseListener<T> {
        void onResponseSuccess(T t, Object tag, boolean cache);

        void onResponseFailure(Exception e, Object tag);
    }
}
