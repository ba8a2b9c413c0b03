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

import k.c_2;
import k.l_2;
import k.m_2;
import k.t;
import k.x;

import network.interceptor.CommonParamsInterceptor;
import network.interceptor.RequestParamsInterceptor;

public class OkHttpClientWrapperFactory {
    public HttpClientWrapper clientWrapper;
    public static String cacheDir;
    public static OkHttpClientWrapperFactory instance;


    /**
     * Created on the first call; later calls return the same instance.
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
     * Builds a new client on each call. The disk cache is added only when
     * CommonConfig.getCachePath() is non-null, in its "httpCache" folder.
     */
    public synchronized HttpClientWrapper createClient(BaseAppRequest.Builder builder) {

        x.b_2 okHttpClient = new x.b_2();

        String cachePath = CommonConfig.getCachePath();
        if(cachePath != null) {
            File fileCacheDir = new File(cachePath, "httpCache");
            okHttpClient.a(new c_2(fileCacheDir, HttpClientWrapper.CACHE_SIZE));
        }

        okHttpClient.b(HttpClientWrapper.CONNECT_TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.d(HttpClientWrapper.READ_TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.c(HttpClientWrapper.WRITE_TIMEOUT, TimeUnit.SECONDS);

        okHttpClient.a(new m_2() {
            // Cookie缓存
            private final HashMap<String, List<l_2>> cookieStore = new HashMap<>();

            @Override
            public void saveFromResponse(t url, List<l_2> cookies) {
                cookieStore.put(url.g(), cookies);
            }

            @Override
            public List<l_2> loadForRequest(t url) {
                List<l_2> cookies = cookieStore.get(url.g());
                //缓存中的cookies没值的话，就给他返回一个空的Cookies
                return cookies ==null ?new ArrayList<l_2>(): cookies;
            }
        });

        // Interceptors are registered in the order of these calls, with
        // ExceptionLoggingInterceptor last.
        addLoggingInterceptor(okHttpClient);
        applyDispatcher(okHttpClient);

        okHttpClient.a(new CommonParamsInterceptor());
        okHttpClient.a(new RequestParamsInterceptor(null));

        // A null builder, as passed by getClientWrapper, leaves out the GZip interceptor.
        if (builder != null && builder.postNeedGZip) {
            okHttpClient.a(new GZipRequestInterceptor());
        }
        okHttpClient.a(new ExceptionLoggingInterceptor());

        return new HttpClientWrapper(okHttpClient.a());
    }

    public void addLoggingInterceptor(x.b_2 okHttpClient) {
        // Added when a logging listener is set or in debug mode.
        if (CommonConfig.loggingListener != null || ContextHolder.isDebugMode()) {
            okHttpClient.a(new LoggingInterceptor(CommonConfig.loggingListener));
        }
    }

    public synchronized HttpClientWrapper getClientWrapper() {
        // A closed disk cache, or any exception while checking it, drops the client; the recursive
        // call then reaches the null branch and builds a new one.
        if(clientWrapper == null) {
            clientWrapper = createClient(null);
        } else {
            // rebuild the client once its disk cache has been closed
            try {
                c_2 cache = clientWrapper.getClient().b();
                if(cache.isClosed()) {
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

    public void applyDispatcher(x.b_2 builder) {
        // Lets CommonConfig.dispatcher adjust the builder; without one nothing changes.
        if (CommonConfig.dispatcher != null) {
            CommonConfig.dispatcher.dispatch(builder);
        }
    }
}
