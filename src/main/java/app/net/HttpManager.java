/*
 * Wraps the shared OkHttpClient: it enqueues calls, posts callbacks to the main thread, and finds,
 * cancels and clears cached responses for requests. A network-change observer replaces the client
 * with one whose timeouts suit the new network type, so calls made afterwards use those timeouts.
 * Calls are matched to requests by the tag on each OkHttp request, and cache entries are matched
 * by URL text.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.callback.StatusCallback;
import app.core2.NamedHandler;
import app.update.ChannelManager;
import app.util2.LogUtils;
import app.util2.NetworkUtils;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @see BaseRequest
 */

public class HttpManager {

    /**
     * 10 × 1024 × 1024 × 2 = 20,971,520 bytes, that is 20 MiB of disk cache.
     */
    public static int CACHE_SIZE = 10 * 1024 * 1024 * 2;

    /**
     * Starts null, so the first connected event always rebuilds the client.
     */
    public String currentNetType;
    public Handler handler;
    public OkHttpClient client;

    public HttpManager(OkHttpClient client) {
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
        // Bound to the main looper, so posted runnables run on the main thread.
        this.handler = new NamedHandler("AppOkHttpHandler", Looper.getMainLooper());
        this.client = client;
        ChannelManager.getInstance().addObserver(new StatusCallback() {
            @Override
            public void onNetworkLost() {

            }

            @Override
            public void onNetworkConnected(String netType) {
                // Skips the rebuild when the network type has not changed.
                if(netType.equals(currentNetType))return;
                int timeout = getTimeoutForNetType(netType);
                // newBuilder keeps the existing cache, connection pool and dispatcher, so only the
                // timeouts change.
                OkHttpClient.Builder builder = HttpManager.this.client.newBuilder();
                builder.connectTimeout((long)timeout, TimeUnit.SECONDS);
                builder.readTimeout((long)timeout, TimeUnit.SECONDS);
                builder.writeTimeout((long)timeout, TimeUnit.SECONDS);
                HttpManager.this.client = builder.build();
                currentNetType = netType;
            }
        });
    }

    /**
     * Enqueues at once; the Call is returned so the caller can cancel it.
     */
    public Call newCall(Request request, Callback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Default 20 seconds; "2G" gets 25, "3G" 15, and "4G" or any other type except "wifi" and
     * "unknow" gets 10. So "wifi" gives 20 while "5G" or null gives 10.
     */
    public static int getTimeoutForNetType(String netType){
        int timeout = 20;
        if ("2G".equals(netType)) {
            timeout = 25;
        } else if ("3G".equals(netType)) {
            timeout = 15;
        } else if ("4G".equals(netType) || !"wifi".equals(netType) && !"unknow".equals(netType)) {
            timeout = 10;
        }
        return timeout;
    }

    /**
     * Synchronized so two clears don't walk the cache's URL iterator at the same time.
     */
    public synchronized void clearCache(BaseRequest2 request) {
        if (null == client.cache()) {
            return;
        }

        try {
            // Only the direct superclass name is compared: a direct subclass of CacheRequest
            // matches, while a CacheRequest instance itself, whose superclass is BaseRequest,
            // takes the URL branch.
            String parentName = request.getClass().getSuperclass().getName();
            Iterator<String> iterator = client.cache().urls();

            // requests built on CacheRequest are matched by md5
            if (!TextUtils.isEmpty(parentName)
                    && CacheRequest.class.getName().equals(parentName)) {
                String md5 = ((CacheRequest) request).getMd5();
                // An empty md5 would be contained in every URL, so nothing is cleared.
                if (TextUtils.isEmpty(md5)) return;

                while (iterator.hasNext()) {
                    String iteratorValue = iterator.next();
                    if (TextUtils.isEmpty(iteratorValue)) continue;
                    if (iteratorValue.contains(md5)) {
                        LogUtils.logVerbose("dev", "清除内部缓存:" + iteratorValue);
                        // Removing through the iterator deletes that entry from OkHttp's cache.
                        iterator.remove();
                    }
                }
            } else {
                // Removes every cached URL that contains this request's URL text.
                String url = request.url;
                while (iterator.hasNext()) {
                    String iteratorValue = iterator.next();
                    if (TextUtils.isEmpty(iteratorValue)) continue;
                    if (iteratorValue.contains(url)) {
                        LogUtils.logVerbose("dev", "清除外部缓存:" + iteratorValue);
                        iterator.remove();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The calls of the shared client still queued or running whose tag is the given request.
     */
    public List<Call> callsOf(Object tag) {
        // Copies queued and running calls into one list before filtering.
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        List<Call> matched = new ArrayList<>();
        for (Call call : calls) {
            // A null tag matches every call.
            if (tag == null || tag.equals(call.request().tag())) {
                matched.add(call);
            }
        }
        return matched;
    }

    /**
     * Cancels every queued or running call tagged with this request.
     */
    public void cancel(BaseRequest2 request) {
        for (Call call : callsOf(request)) {
            call.cancel();
        }
    }

    /**
     * True when a live call's tag is a request whose key equals requestKey; two null keys also
     * count as equal.
     */
    public boolean isRequestRunning(String requestKey) {
        for (Call call : callsOf(null)) {
            Object tag = call.request().tag();
            if (tag instanceof BaseRequest2 && !call.isCanceled()
                    && TextUtils.equals(((BaseRequest2) tag).getRequestKey(), requestKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A body that can't be parsed is not served again from the cache.
     */
    public void onParseError(BaseRequest2 request) {
        clearCache(request);
    }

    /**
     * Needs an exact URL match, unlike clearCache's substring match.
     */
    public boolean hasCache(String key) {
        if (TextUtils.isEmpty(key) || client.cache() == null) return false;

        try {
            Iterator<String> iterator = client.cache().urls();
            while (iterator.hasNext()) {
                String iteratorValue = iterator.next();
                if (TextUtils.isEmpty(iteratorValue)) continue;
                if (iteratorValue.equals(key)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }
}
