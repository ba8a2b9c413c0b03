/*
 * Creates and hands out the OkHttp client wrapper that requests share. getInstance returns one
 * lazily created factory. getClientWrapper keeps a single wrapper and rebuilds it through
 * createClient when its disk cache is closed or cannot be read. createClient sets the disk cache,
 * timeouts, a cookie jar keyed by host, an optional dispatcher hook and a fixed chain of
 * interceptors.
 */
package com.ixnobex.feature.network.okhttp;

import network.CommonConfig;
import network.HttpClientWrapper;
import network.interceptor.ExceptionLoggingInterceptor;
import app.core.ContextHolder;

import com.ixnobex.feature.network.okhttp.interceptors.GZipRequestInterceptor;
import com.ixnobex.feature.network.okhttp.interceptors.LoggingInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import network.interceptor.CommonParamsInterceptor;
import network.interceptor.RequestParamsInterceptor;

public class OkHttpClientWrapperFactory {
    public HttpClientWrapper clientWrapper;
    public static String cacheDir;
    public static OkHttpClientWrapperFactory instance;


    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static OkHttpClientWrapperFactory getInstance() {
        if(instance == null) {
            synchronized(OkHttpClientWrapperFactory.class) {
                if(instance == null) {
                    instance = new OkHttpClientWrapperFactory();
                }
            }
        }
        return instance;
    }

    public static String getCacheDir() {
        return cacheDir;
    }

    /**
     * Interceptors are added in this order: logging, whatever the dispatcher hook adds, common
     * params, request params, gzip when the builder asks for it, then exception logging. The disk
     * cache is skipped when CommonConfig.getCachePath returns null.
     */
    public synchronized HttpClientWrapper createClient(BaseAppRequest.Builder builder) {

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

        String cachePath = CommonConfig.getCachePath();
        if(cachePath != null) {
            File fileCacheDir = new File(cachePath, "httpCache");
            okHttpClient.cache(new Cache(fileCacheDir, HttpClientWrapper.CACHE_SIZE));
        }

        okHttpClient.connectTimeout(HttpClientWrapper.CONNECT_TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.readTimeout(HttpClientWrapper.READ_TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.writeTimeout(HttpClientWrapper.WRITE_TIMEOUT, TimeUnit.SECONDS);

        okHttpClient.cookieJar(new CookieJar() {
            // Cookie缓存
            private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // Cookies are held in memory per host, and each response replaces that host's
                // whole list. Because every createClient call makes a new jar, cookies are lost
                // when the client is rebuilt.
                cookieStore.put(url.host(), cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = cookieStore.get(url.host());
                //缓存中的cookies没值的话，就给他返回一个空的Cookies
                return cookies ==null ?new ArrayList<Cookie>(): cookies;
            }
        });

        addLoggingInterceptor(okHttpClient);
        applyDispatcher(okHttpClient);

        okHttpClient.addInterceptor(new CommonParamsInterceptor());
        okHttpClient.addInterceptor(new RequestParamsInterceptor(null));

        // getClientWrapper passes null here, so the shared client never gets the gzip interceptor.
        if (builder != null && builder.postNeedGZip) {
            okHttpClient.addInterceptor(new GZipRequestInterceptor());
        }
        okHttpClient.addInterceptor(new ExceptionLoggingInterceptor());

        return new HttpClientWrapper(okHttpClient.build());
    }

    public void addLoggingInterceptor(OkHttpClient.Builder okHttpClient) {
        if (CommonConfig.loggingListener != null || ContextHolder.isDebugMode()) {
            okHttpClient.addInterceptor(new LoggingInterceptor(CommonConfig.loggingListener));
        }
    }

    /**
     * Synchronized so that concurrent callers get the same wrapper and only one of them builds it.
     */
    public synchronized HttpClientWrapper getClientWrapper() {
        if(clientWrapper == null) {
            clientWrapper = createClient(null);
        } else {
            // rebuild the client once its disk cache has been closed
            try {
                Cache cache = clientWrapper.getClient().cache();
                if(cache != null && cache.isClosed()) {
                    clientWrapper = null;
                    return getClientWrapper();
                }
            } catch (Exception exception) {
                clientWrapper = null;
                return getClientWrapper();
            }
        }

        return clientWrapper;
    }

    public void applyDispatcher(OkHttpClient.Builder builder) {
        // CommonConfig.dispatcher, when set, can change the builder before the fixed interceptors
        // are added.
        if (CommonConfig.dispatcher != null) {
            CommonConfig.dispatcher.dispatch(builder);
        }
    }
}
