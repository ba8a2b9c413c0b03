package network.interceptor;

import android.util.Log;

import lib.core.feature.network.base.CommonConfig;

import com.ixnobex.feature.network.NetworkManager;

import java.io.IOException;
import java.util.Map;

import k.b0;
import k.q;
import k.u;
import k.z;

/**
 * 添加签名及全局POST Param
 */

public class CommonParamsInterceptor implements u
{
    /**
     * Same POST and q guard as RequestParamsInterceptor; body fields overwrite same-named global
     * values before signing.
     */
    @Override
    public b0 a(u.a_2 chain) throws IOException
    {
        z originalRequest = chain.p();
        String method = originalRequest.e();

        if (!method.equals("POST") || !(originalRequest.a() instanceof q))
        {
            return chain.a(originalRequest);
        }

        Map<String, String> paramMap = NetworkManager.getHeaders();
        q originalBody = (q) originalRequest.a();
        q.a_2 newBodyBuilder = new q.a_2(originalBody.contentType().a());
        for (int i = 0; i < originalBody.a(); i++)
        {
            paramMap.put(originalBody.c(i), originalBody.d(i));
        }
        // 在此处插入签名
        if (NetworkManager.getConfig().isEnableAddSign())
        {
            // Signing receives the already merged map, and its returned map replaces paramMap for
            // the rebuilt body.
            paramMap = CommonConfig.addSignature(paramMap, false);
        }
        // Put final params(common + method)
        for (Map.Entry<String, String> entry : paramMap.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with a null key or value are logged and dropped.
            if (key == null || value == null)
            {
                Log.e("PublicParams", "param value is null");
            } else
            {
                newBodyBuilder.a(key, value);
            }
        }
        z newRequest = originalRequest.f()
                .a(originalRequest.e(), newBodyBuilder.a())
                .a();
        return chain.a(newRequest);
    }
}
