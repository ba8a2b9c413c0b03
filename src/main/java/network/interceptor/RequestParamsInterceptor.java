package network.interceptor;

import android.util.Log;

import lib.core.feature.network.base.ParamFilter;

import com.ixnobex.feature.network.NetworkManager;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import k.b0;
import k.q;
import k.t;
import k.u;
import k.z;

/**
 * For POST bodies of type q, merges global headers and the body fields into one map, runs
 * parameter filters over it and rebuilds the body.
 */
public class RequestParamsInterceptor implements u
{
    public ParamFilter paramFilter;

    public RequestParamsInterceptor(ParamFilter paramFilter)
    {
        this.paramFilter = paramFilter;
    }

    @Override
    public b0 a(u.a_2 chain) throws IOException
    {
        z originalRequest = chain.p();
        String method = originalRequest.e();

        // Other methods and body types pass through unchanged.
        if (!method.equals("POST") || !(originalRequest.a() instanceof q))
        {
            return chain.a(originalRequest);
        }
        String requestUrl = "";
        t url = originalRequest.h();
        if (url != null)
        {
            URI uri = url.o();
            if (uri != null)
            {
                requestUrl = uri.toString();
            }
        }
        // Body fields are put after the global values, so a field with the same key overrides the
        // global one.
        Map<String, String> paramMap = NetworkManager.getHeaders();
        if (paramMap == null)
        {
            paramMap = new TreeMap<>();
        }
        q originalBody = (q) originalRequest.a();
        q.a_2 newBodyBuilder = new q.a_2(originalBody.contentType().a());
        for (int i = 0; i < originalBody.a(); i++)
        {
            paramMap.put(originalBody.c(i), originalBody.d(i));
        }

        // A filter returning true has handled the params; later filters are skipped
        boolean filtered;

        if (paramFilter != null)
        {
            // This filter gets the URL's ASCII form, while the config filters below get
            // requestUrl, which is "" when no URI is available.
            filtered = paramFilter.process(originalRequest.h().o().toASCIIString(), paramMap);
        }
        else
        {
            filtered = false;
        }

        if (!filtered)
        {
            // 参数全局处理
            List<ParamFilter> configFilters = NetworkManager.getConfig().getParamsPostProcessors();

            // Stops at the first config filter returning true.
            for (ParamFilter configFilter : configFilters)
            {
                filtered = configFilter.process(requestUrl, paramMap);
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
            // Entries with a null key or value are logged and left out of the new body.
            if (key == null || value == null)
            {
                Log.e("PublicParams", "param value is null");
            } else
            {
                newBodyBuilder.a(key, value);
            }
        }
        // The rebuilt body replaces the original under the same method.
        z newRequest = originalRequest.f()
                .a(originalRequest.e(), newBodyBuilder.a())
                .a();
        return chain.a(newRequest);

    }
}
