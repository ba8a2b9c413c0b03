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
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import k.b0;
import k.d_2;
import k.e_2;
import k.f_2;
import k.u;
import k.x;
import k.z;

/**
 * @see BaseRequest
 */

public class HttpManager {

    /**
     * 10 * 1024 * 1024 * 2 = 20,971,520 bytes, or 20 MiB.
     */
    public static int CACHE_SIZE = 10 * 1024 * 1024 * 2;

    public String currentNetType;
    public Handler handler;
    public x client;

    public HttpManager(x client) {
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
        // Bound to the main looper, so post() runs callbacks on the main thread.
        this.handler = new NamedHandler("AppOkHttpHandler", Looper.getMainLooper());
        this.client = client;
        // On a network type change the client is rebuilt with new timeouts. Only calls made after
        // that use it.
        ChannelManager.getInstance().addObserver(new StatusCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure2(String netType) {
                // A repeated report of the same type leaves the client as is.
                if(netType.equals(currentNetType))return;
                int timeout = getTimeoutForNetType(netType);
                x.b_2 builder = HttpManager.this.client.w();
                builder.b((long)timeout, TimeUnit.SECONDS);
                builder.c((long)timeout, TimeUnit.SECONDS);
                builder.d((long)timeout, TimeUnit.SECONDS);
                HttpManager.this.client = builder.a();
                currentNetType = netType;
            }
        });
    }

    public e_2 newCall(z request, f_2 callback) {
        e_2 call = client.a(request);
        call.a(callback);
        return call;
    }
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Timeouts in seconds: 2G 25, 3G 15, wifi or "unknow" 20. 4G, any other string, and null give
     * 10.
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
     * Only requests whose direct superclass is CacheRequest match by md5. Anything else, including
     * deeper subclasses, matches by url.
     */
    public synchronized void clearCache(BaseRequest2 request) {
        if (null == client.b()) {
            return;
        }

        try {
            String parentName = request.getClass().getSuperclass().getName();
            Iterator<String> iterator = client.b().r();

            // requests built on CacheRequest are matched by md5
            if (!TextUtils.isEmpty(parentName)
                    && CacheRequest.class.getName().equals(parentName)) {
                String md5 = ((CacheRequest) request).getMd5();
                // An empty md5 removes nothing.
                if (TextUtils.isEmpty(md5)) return;

                while (iterator.hasNext()) {
                    String iteratorValue = iterator.next();
                    if (TextUtils.isEmpty(iteratorValue)) continue;
                    // This is a substring match, so every key containing the md5 is removed.
                    if (iteratorValue.contains(md5)) {
                        LogUtils.logVerbose("dev", "清除内部缓存:" + iteratorValue);
                        iterator.remove();
                    }
                }
            } else {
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

    public boolean hasCache(String key) {
        // Unlike clearCache, this needs an exact key match.
        if (TextUtils.isEmpty(key) || client.b() == null) return false;

        try {
            Iterator<String> iterator = client.b().r();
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
