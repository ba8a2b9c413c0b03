/*
 * Builds one shared OkHttpClient on first use and hands it out through a process-wide holder. The
 * client has a 30 s connect timeout, 15 s read and write timeouts and a DNS lookup from
 * HostResolver.
 */
package app.download.manager;

import com.mobile.indiapp.common.NineAppsApplication;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.mobile.app.dns.HostResolver;
import okhttp3.OkHttpClient;

public class HttpClientHolder {
    public OkHttpClient client;
    public static HttpClientHolder instance = null;

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }

    public HttpClientHolder() {
        // 该 TrustManager 只被创建，未安装到客户端
        TrustManager[] tms = new TrustManager[1];
        tms[0] = new X509TrustManager() {

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }
        };
        // Builds the client as soon as the holder is created.
        getClient();
    }

    public OkHttpClient getClient() {
        // Later calls return the cached client.
        if (client != null) {
            return client;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(15000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(15000L, TimeUnit.MILLISECONDS);
        builder.dns(HostResolver.createDnsLookup(NineAppsApplication.getInstance()));
        client = builder.build();
        // Lifting both dispatcher limits lets any number of asynchronous calls, to one host or
        // many, run at once instead of queueing.
        client.dispatcher().setMaxRequestsPerHost(Integer.MAX_VALUE);
        client.dispatcher().setMaxRequests(Integer.MAX_VALUE);
        return client;
    }
}
