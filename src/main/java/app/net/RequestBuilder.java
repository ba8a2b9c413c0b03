package app.net;

import com.ixnobex.feature.network.NetworkManager;
import com.ixnobex.feature.network.utils.NemoHostnameVerifier;
import com.ixnobex.feature.network.utils.TLSSocketFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import k.b0;
import k.d_2;
import k.u;
import k.x;
import k.z;

import n.c_2;
import n.q;

import network.interceptor.CommonParamsInterceptor;
import network.interceptor.ExceptionLoggingInterceptor;
import network.interceptor.GzipInterceptor;

/**
 * Creates a service interface for url with the shared client settings and the listed interceptors.
 */
public class RequestBuilder {
    public String url;
    public List<u> interceptors;
    public List<c_2.a_2> adapterFactories;
    public d_2 cacheControl;
    public boolean retryOnFailure;

    public RequestBuilder(String url) {
        this.url = url;
        this.retryOnFailure = true;
        interceptors = new ArrayList<u>();
        adapterFactories = new ArrayList<c_2.a_2>();
    }

    public static d_2 getCacheControl(RequestBuilder builder) {
        return builder.cacheControl;
    }

    public RequestBuilder addInterceptor(u interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    public <T> T create(Class<T> klass) {
        x.b_2 clientBuilder = HttpClientProvider.createClientBuilder();
        // Interceptors are added in a fixed order: exception logging, caller-added,
        // config-supplied, common params, gzip, then cache control.
        clientBuilder.a(new ExceptionLoggingInterceptor());

        for (u interceptor : interceptors) {
            clientBuilder.a(interceptor);
        }

        if (NetworkManager.getConfig().getInterceptors() != null) {
            for (u interceptor : NetworkManager.getConfig().getInterceptors()) {
                clientBuilder.a(interceptor);
            }
        }
        // 添加通用参数
        clientBuilder.a(new CommonParamsInterceptor());

        // GzipInterceptor is tied to retryOnFailure, which the constructor sets to true.
        if (retryOnFailure) {
            clientBuilder.a(new GzipInterceptor());
        }

        if (this.cacheControl != null) {
            // The cacheControl field is read on every call, so it is applied to each request at
            // call time.
            clientBuilder.a(new u() {
                @Override
                public b0 a(u.a_2 chain) throws IOException {
                    z.a_2 requestBuilder = chain.p().f();
                    requestBuilder.a(RequestBuilder.getCacheControl(RequestBuilder.this));
                    return chain.a(requestBuilder.a());
                }
            });
        }

        // If the TLS factory cannot be created, the exception is printed and the client is still
        // built without it.
        try {
            clientBuilder.a(new TLSSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        clientBuilder.a(new NemoHostnameVerifier());

        q.b_2 builder = new q.b_2();
        for (c_2.a_2 adapterFactory : adapterFactories) {
            builder.a(adapterFactory);
        }
        // This factory is added after the caller-supplied factories.
        builder.a(n.v.a.a_2.a());
        builder.a(url);
        builder.a(clientBuilder.a());

        q r = builder.a();
        T s = r.a(klass);
        return s;
    }
}
