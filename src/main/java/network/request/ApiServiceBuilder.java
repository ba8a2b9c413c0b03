/*
 * Assembles a Retrofit service backed by an OkHttpClient whose interceptors, TLS settings and
 * timeouts follow the network config. Fields are set on the builder before create, which builds a
 * new client and a new Retrofit instance on each call. Interceptor order matters: OkHttp runs
 * application interceptors in the order they were added on the way out and in reverse on the way
 * back. So ExceptionLoggingInterceptor wraps everything, and GzipInterceptor is the first to see
 * the response.
 */
package network.request;

import network.ParamFilter;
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

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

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
    public List<Interceptor> interceptors;
    public List<retrofit2.Converter.Factory> converterFactories;

    public ApiServiceBuilder(String baseUrl)
    {
        this.baseUrl = baseUrl;
        // Gzip handling stays on unless a caller clears this field before create.
        this.gzipEnabled = true;
        this.interceptors = new ArrayList<>();
        this.converterFactories = new ArrayList<>();
    }

    public ApiServiceBuilder setParamFilter(ParamFilter paramFilter)
    {
        this.paramFilter = paramFilter;
        return this;
    }

    public <T> T create(Class<T> service)
    {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Added first, so it is outermost and catches throwables from every later interceptor.
        clientBuilder.addInterceptor(new ExceptionLoggingInterceptor());
        for (Interceptor interceptor : interceptors)
        {
            clientBuilder.addInterceptor(interceptor);
        }
        //add other common interceptor
        if (NetworkManager.getConfig().getCommonInterceptors() != null)
        {
            for (Interceptor interceptor : NetworkManager.getConfig().getCommonInterceptors())
            {
                clientBuilder.addInterceptor(interceptor);
            }
        }
        // Runs before RequestParamsInterceptor, so the form that interceptor reads already carries
        // the common and signed fields.
        clientBuilder.addInterceptor(new CommonParamsInterceptor());
        clientBuilder.addInterceptor(new RequestParamsInterceptor(paramFilter));
        ResponseDecryptor decryptor = NetworkManager.getConfig().getDataCrypto();
        if (decryptor != null)
        {
            // Added before GzipInterceptor, so on the way back it decrypts a body that has already
            // been decompressed.
            clientBuilder.addInterceptor(new DecryptInterceptor(decryptor, OkHttpEventManager.getInstance()));
        }
        if (gzipEnabled)
        {
            clientBuilder.addInterceptor(new GzipInterceptor());
        }
        try
        {
            // If the TLS factory cannot be created, the exception is printed and the client keeps
            // OkHttp's default socket factory.
            TLSSocketFactory tlsSocketFactory = new TLSSocketFactory();
            clientBuilder.sslSocketFactory(tlsSocketFactory, tlsSocketFactory.getTrustManager());
        } catch (KeyManagementException e)
        {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        clientBuilder.hostnameVerifier(new NemoHostnameVerifier());
        // Connect, read and write each allow 60 seconds.
        clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        clientBuilder.readTimeout(60, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(60, TimeUnit.SECONDS);

        clientBuilder.eventListenerFactory(OkHttpEventManager.getInstance().getEventListenerFactory());

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

        // Caller factories go first, so Retrofit tries them before the Gson factory appended
        // below.
        for (retrofit2.Converter.Factory converterFactory : converterFactories)
        {
            retrofitBuilder.addConverterFactory(converterFactory);
        }

        Retrofit retrofit = retrofitBuilder
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(clientBuilder.build())
                .build();
        return retrofit.create(service);
    }
}
