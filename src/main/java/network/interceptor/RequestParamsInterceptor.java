/*
 * For POST form requests, merges the common header map with the form fields and lets filters
 * rewrite that map before the body is rebuilt. Other methods and body types pass through. The
 * filter given to the constructor runs first. Only if it returns false do the post-processors from
 * the network config run, in list order, stopping at the first one that returns true.
 */
package network.interceptor;

import android.util.Log;

import network.ParamFilter;

import com.ixnobex.feature.network.NetworkManager;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

public class RequestParamsInterceptor implements Interceptor
{
    public ParamFilter paramFilter;

    public RequestParamsInterceptor(ParamFilter paramFilter)
    {
        this.paramFilter = paramFilter;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Request originalRequest = chain.request();
        String method = originalRequest.method();

        if (!method.equals("POST") || !(originalRequest.body() instanceof FormBody))
        {
            return chain.proceed(originalRequest);
        }
        String requestUrl = "";
        HttpUrl url = originalRequest.url();
        if (url != null)
        {
            URI uri = url.uri();
            if (uri != null)
            {
                requestUrl = uri.toString();
            }
        }
        // A null result gets a fresh sorted map. A non-null map is written into directly by the
        // puts below.
        Map<String, String> paramMap = NetworkManager.getHeaders();
        if (paramMap == null)
        {
            paramMap = new TreeMap<>();
        }
        FormBody originalBody = (FormBody) originalRequest.body();
        FormBody.Builder newBodyBuilder = new FormBody.Builder(originalBody.contentType().charset());
        for (int i = 0; i < originalBody.size(); i++)
        {
            // Form fields overwrite common entries of the same name.
            paramMap.put(originalBody.name(i), originalBody.value(i));
        }

        // A filter returning true has handled the params; later filters are skipped
        boolean filtered;

        if (paramFilter != null)
        {
            // This filter receives the ASCII form of the URL, with non-ASCII characters escaped,
            // while the config filters receive requestUrl built from toString.
            filtered = paramFilter.filter(originalRequest.url().uri().toASCIIString(), paramMap);
        }
        else
        {
            filtered = false;
        }

        if (!filtered)
        {
            // 参数全局处理
            List<ParamFilter> configFilters = NetworkManager.getConfig().getParamsPostProcessors();

            // Example: with two post-processors where the first returns true, the second never
            // sees the map.
            for (ParamFilter configFilter : configFilters)
            {
                filtered = configFilter.filter(requestUrl, paramMap);
                if (filtered)
                {
                    break;
                }
            }
        }
        for (Map.Entry<String, String> entry : paramMap.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            // Null keys or values are logged and dropped from the rebuilt body.
            if (key == null || value == null)
            {
                Log.e("PublicParams", "param value is null");
            } else
            {
                newBodyBuilder.add(key, value);
            }
        }
        Request newRequest = originalRequest.newBuilder()
                .method(originalRequest.method(), newBodyBuilder.build())
                .build();
        return chain.proceed(newRequest);

    }
}
