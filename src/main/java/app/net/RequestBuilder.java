/*
 * Creates a Retrofit service whose OkHttp client starts from
 * HttpClientProvider.createClientBuilder and then adds this builder's interceptors, global ones
 * from NetworkManager, common parameters, gzip handling and an optional cache-control override.
 * The client also gets a custom TLS socket factory and hostname verifier. Each create call builds
 * a new client and Retrofit instance; Gson is the last converter, after any added factories.
 */
package app.net;

import com.ixnobex.feature.network.NetworkManager;
import com.ixnobex.feature.network.utils.NemoHostnameVerifier;
import com.ixnobex.feature.network.utils.TLSSocketFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Converter;
import retrofit2.Retrofit;

import network.interceptor.CommonParamsInterceptor;
import network.interceptor.ExceptionLoggingInterceptor;
import network.interceptor.GzipInterceptor;

public class RequestBuilder {
    /**
     * Passed to Retrofit as the base URL, which Retrofit rejects unless its path ends in '/'.
     */
    public String url;
    public List<Interceptor> interceptors;
    public List<Converter.Factory> adapterFactories;
    public CacheControl cacheControl;
    /**
     * True by default; here it only decides whether GzipInterceptor is added.
     */
    public boolean retryOnFailure;

    public RequestBuilder(String url) {
        this.url = url;
        this.retryOnFailure = true;
        interceptors = new ArrayList<Interceptor>();
        adapterFactories = new ArrayList<Converter.Factory>();
    }

    public static CacheControl getCacheControl(RequestBuilder builder) {
        return builder.cacheControl;
    }

    /**
     * Interceptors must be added before create, which reads the list once.
     */
    public RequestBuilder addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    public <T> T create(Class<T> klass) {
        OkHttpClient.Builder clientBuilder = HttpClientProvider.createClientBuilder();
        // Application interceptors run in the order added, after RetryInterceptor from the shared
        // builder; the logging one comes first of these.
        clientBuilder.addInterceptor(new ExceptionLoggingInterceptor());

        for (Interceptor interceptor : interceptors) {
            clientBuilder.addInterceptor(interceptor);
        }

        if (NetworkManager.getConfig().getInterceptors() != null) {
            for (Interceptor interceptor : NetworkManager.getConfig().getInterceptors()) {
                clientBuilder.addInterceptor(interceptor);
            }
        }
        // 添加通用参数
        clientBuilder.addInterceptor(new CommonParamsInterceptor());

        if (retryOnFailure) {
            clientBuilder.addInterceptor(new GzipInterceptor());
        }

        // The override is read at call time from this builder, so every request of the service
        // carries the same cache control.
        if (this.cacheControl != null) {
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    requestBuilder.cacheControl(RequestBuilder.getCacheControl(RequestBuilder.this));
                    return chain.proceed(requestBuilder.build());
                }
            });
        }

        // If the TLS factory can't be made, the exception is printed and OkHttp's default socket
        // factory stays.
        try {
            TLSSocketFactory tlsSocketFactory = new TLSSocketFactory();
            clientBuilder.sslSocketFactory(tlsSocketFactory, tlsSocketFactory.getTrustManager());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        clientBuilder.hostnameVerifier(new NemoHostnameVerifier());

        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit uses the first factory that can handle a type, so added factories take
        // precedence over Gson.
        for (Converter.Factory adapterFactory : adapterFactories) {
            builder.addConverterFactory(adapterFactory);
        }
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.baseUrl(url);
        builder.client(clientBuilder.build());

        Retrofit r = builder.build();
        return r.create(klass);
    }
}
