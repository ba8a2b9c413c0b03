/*
 * Keeps one lazily created HttpManager for the process and supplies the OkHttp client settings it
 * and RequestBuilder start from. createClientBuilder sets a 20 MiB disk cache under the app cache
 * directory, a custom DNS lookup, a connection pool, timeouts chosen by the current network type
 * and a retry interceptor; getManager builds the shared client from it once and reuses it.
 */
package app.net;

import com.mobile.app.dns.HostResolver;
import app.message.helper.ProcessState;
import app.network.metrics.NetworkMetricsListener;
import app.util2.LogUtils;
import app.util2.NetworkUtils;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @see HttpManager
 */
public class HttpClientProvider {

    public static HttpClientProvider instance;

    public HttpClientProvider() {
        // offline cache interceptor, not attached to any client
        new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                if (!NetworkUtils.isNetworkAvailable(NineAppsApplication.getInstance())) {
                    Request.Builder requestBuilder = request.newBuilder();
                    requestBuilder.cacheControl(CacheControl.FORCE_CACHE);
                    request = requestBuilder.build();
                    LogUtils.logVerbose("dev", "no network");
                }
                return chain.proceed(request);
            }
        };
    }

    /**
     * Returns a fresh builder on each call so callers such as RequestBuilder.create can add their
     * own interceptors.
     */
    public static OkHttpClient.Builder createClientBuilder() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        File cacheDir = NineAppsApplication.getInstance().getCacheDir();
        // Without a cache directory the client has no disk cache, and HttpManager's cache methods
        // then do nothing.
        if (cacheDir != null) {
            File file = new File(cacheDir.getAbsolutePath(), "httpCache");
            Cache cache = new Cache(file, HttpManager.CACHE_SIZE);
            clientBuilder.cache(cache);
        }
        clientBuilder.dns(HostResolver.createDnsLookup(NineAppsApplication.getInstance()));
        // Keeps up to 5 idle connections, each for at most 25 seconds.
        ConnectionPool connectionPool = new ConnectionPool(5, 25L, TimeUnit.SECONDS);
        clientBuilder.connectionPool(connectionPool);
        // Timeouts are fixed at build time from the current network; HttpManager rebuilds its
        // client when the network changes.
        long timeoutForNetType = HttpManager.getTimeoutForNetType(NetworkUtils.getNetworkType(NineAppsApplication.getInstance()));
        clientBuilder.connectTimeout(timeoutForNetType, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(timeoutForNetType, TimeUnit.SECONDS);
        clientBuilder.readTimeout(timeoutForNetType, TimeUnit.SECONDS);
        // OkHttp's own silent retry is off, leaving retries to RetryInterceptor.
        clientBuilder.retryOnConnectionFailure(false);
        clientBuilder.addInterceptor(new RetryInterceptor());
        // Network metrics are collected only in the main process.
        if (ProcessState.isMainProcess()) {
            clientBuilder.eventListenerFactory(NetworkMetricsListener.INSTANCE.getListenerFactory());
        }
        return clientBuilder;
    }

    /**
     * Double-checked locking keeps the common path free of locking once the instance exists.
     */
    public static HttpClientProvider getInstance() {
        if (instance == null) {
            synchronized (HttpClientProvider.class) {
                if (instance == null) {
                    instance = new HttpClientProvider();
                }
            }
        }
        return instance;
    }

    public HttpManager manager;

    /**
     * Synchronized so concurrent first calls create only one manager and client.
     */
    public synchronized HttpManager getManager() {
        if (manager == null) {
            OkHttpClient.Builder clientBuilder = createClientBuilder();
            manager = new HttpManager(clientBuilder.build());
        }
        return manager;
    }
}
