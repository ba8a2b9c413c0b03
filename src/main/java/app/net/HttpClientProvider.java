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

import k.b0;
import k.c_2;
import k.d_2;
import k.j_2;
import k.u;
import k.x;
import k.z;

/**
 * @see HttpManager
 */
public class HttpClientProvider {

    public static HttpClientProvider instance;

    public HttpClientProvider() {
        // offline cache interceptor, not attached to any client
        new u() {
            @Override
            public b0 a(u.a_2 chain) throws IOException {
                z request = chain.p();
                if (!NetworkUtils.isNetworkAvailable(NineAppsApplication.g())) {
                    z.a_2 requestBuilder = request.f();
                    requestBuilder.a(d_2.o);
                    request = requestBuilder.a();
                    LogUtils.logVerbose("dev", "no network");
                }
                return chain.a(request);
            }
        };
    }

    /**
     * Each call creates a new cache object over the same httpCache directory, capped at
     * HttpManager.CACHE_SIZE. No cache is set when getCacheDir is null.
     */
    public static x.b_2 createClientBuilder() {
        x.b_2 clientBuilder = new x.b_2();
        File cacheDir = NineAppsApplication.g().getCacheDir();
        if (cacheDir != null) {
            File file = new File(cacheDir.getAbsolutePath(), "httpCache");
            c_2 cache = new c_2(file, HttpManager.CACHE_SIZE);
            clientBuilder.a(cache);
        }
        clientBuilder.a(HostResolver.createDnsLookup(NineAppsApplication.g()));
        j_2 connectionPool = new j_2(5, 25L, TimeUnit.SECONDS);
        clientBuilder.a(connectionPool);
        // The timeout is chosen once from the network type at build time. HttpManager replaces the
        // client when the type changes.
        long timeoutForNetType = HttpManager.getTimeoutForNetType(NetworkUtils.getNetworkType(NineAppsApplication.g()));
        clientBuilder.b(timeoutForNetType, TimeUnit.SECONDS);
        clientBuilder.d(timeoutForNetType, TimeUnit.SECONDS);
        clientBuilder.c(timeoutForNetType, TimeUnit.SECONDS);
        clientBuilder.a(false);
        clientBuilder.a(new RetryInterceptor());
        // Metrics are attached only in the main process.
        if (ProcessState.isMainProcess()) {
            NetworkMetricsListener networkMetricsListener = NetworkMetricsListener.INSTANCE;
            clientBuilder.a(networkMetricsListener.getListenerFactory());
        }
        return clientBuilder;
    }

    /**
     * A lazily created, process-wide instance.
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
     * Synchronized, so one manager is created per provider on first use and shared by all later
     * requests.
     */
    public synchronized HttpManager getManager() {
        if (manager == null) {
            x.b_2 clientBuilder = createClientBuilder();
            manager = new HttpManager(clientBuilder.a());
        }
        return manager;
    }
}
