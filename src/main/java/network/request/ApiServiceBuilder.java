package network.request;

import lib.core.feature.network.base.ParamFilter;
import lib.core.feature.security.crypto.ResponseDecryptor;

import com.ixnobex.feature.network.NetworkManager;
import com.ixnobex.feature.network.okhttp.OkHttpEventManager;
import com.ixnobex.feature.network.utils.NemoHostnameVerifier;
import com.ixnobex.feature.network.utils.TLSSocketFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import k.u;
import k.x;

import n.q;

import network.interceptor.CommonParamsInterceptor;
import network.interceptor.DecryptInterceptor;
import network.interceptor.ExceptionLoggingInterceptor;
import network.interceptor.GzipInterceptor;
import network.interceptor.RequestParamsInterceptor;

public class ApiServiceBuilder
{
    public String baseUrl;
    public ParamFilter paramFilter;
    public boolean gzipEnabled;
    public List<u> interceptors;
    public List<n.c_2.a_2> converterFactories;

    public ApiServiceBuilder(String baseUrl)
    {
        this.baseUrl = baseUrl;
        // Gzip decoding is on by default; interceptors and converterFactories start empty.
        this.gzipEnabled = true;
        this.interceptors = new ArrayList<>();
        this.converterFactories = new ArrayList<>();
    }

    public ApiServiceBuilder setParamFilter(ParamFilter paramFilter)
    {
        this.paramFilter = paramFilter;
        return this;
    }

    /**
     * Interceptors are added in this order: exception logging, caller interceptors, config
     * interceptors, common params, request params, decryption, gzip. DecryptInterceptor expects
     * plain JSON text, which GzipInterceptor produces from gzip bodies, so changing their relative
     * order changes which one sees the response first.
     */
    public <T> T create(Class<T> service)
    {
        x.b_2 clientBuilder = new x.b_2();
        // Added before all others so it wraps failures from the interceptors added after it.
        clientBuilder.a(new ExceptionLoggingInterceptor());
        for (u interceptor : interceptors)
        {
            clientBuilder.a(interceptor);
        }
        //add other common interceptor
        if (NetworkManager.getConfig().getCommonInterceptors() != null)
        {
            for (u interceptor : NetworkManager.getConfig().getCommonInterceptors())
            {
                clientBuilder.a(interceptor);
            }
        }
        // Both of these rebuild the POST body; CommonParamsInterceptor is added first.
        clientBuilder.a(new CommonParamsInterceptor());
        clientBuilder.a(new RequestParamsInterceptor(paramFilter));
        ResponseDecryptor decryptor = NetworkManager.getConfig().getDataCrypto();
        // Decryption is installed only when a decryptor is configured.
        if (decryptor != null)
        {
            clientBuilder.a(new DecryptInterceptor(decryptor, OkHttpEventManager.getInstance()));
        }
        if (gzipEnabled)
        {
            clientBuilder.a(new GzipInterceptor());
        }
        // If the socket factory cannot be created, the error is printed and the client is built
        // without it.
        try
        {
            clientBuilder.a(new TLSSocketFactory());
        } catch (KeyManagementException e)
        {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        clientBuilder.a(new NemoHostnameVerifier());
        clientBuilder.b(60, TimeUnit.SECONDS);
        clientBuilder.c(60, TimeUnit.SECONDS);
        clientBuilder.d(60, TimeUnit.SECONDS);

        clientBuilder.a(OkHttpEventManager.getInstance().getEventListenerFactory());

        q.b_2 retrofitBuilder = new q.b_2();

        // Factories from the list are registered before the one added in the chain below.
        for (n.c_2.a_2 converterFactory : converterFactories)
        {
            retrofitBuilder.a(converterFactory);
        }

        q retrofit = retrofitBuilder
                .a(n.v.a.a_2.a())
                .a(baseUrl)
                .a(clientBuilder.a())
                .a();
        return retrofit.a(service);
    }
}
