/*
 * For POST requests with a form body, rebuilds the body from the common header map merged with the
 * form's own fields, and signs it when the network config enables signing. Other methods and body
 * types pass through untouched.
 */
package network.interceptor;

import android.util.Log;

import network.CommonConfig;

import com.ixnobex.feature.network.NetworkManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * 添加签名及全局POST Param
 */

public class CommonParamsInterceptor implements Interceptor
{
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Request originalRequest = chain.request();
        String method = originalRequest.method();

        if (!method.equals("POST") || !(originalRequest.body() instanceof FormBody))
        {
            return chain.proceed(originalRequest);
        }

        // Form fields are written into the map that getHeaders returns, so a field with the same
        // name as a common entry overrides it.
        Map<String, String> paramMap = NetworkManager.getHeaders();
        FormBody originalBody = (FormBody) originalRequest.body();
        // Keeps the original body's charset for the rebuilt form.
        FormBody.Builder newBodyBuilder = new FormBody.Builder(originalBody.contentType().charset());
        for (int i = 0; i < originalBody.size(); i++)
        {
            paramMap.put(originalBody.name(i), originalBody.value(i));
        }
        // 在此处插入签名
        if (NetworkManager.getConfig().isEnableAddSign())
        {
            paramMap = CommonConfig.addSignature(paramMap, false);
        }
        // Put final params(common + method)
        for (Map.Entry<String, String> entry : paramMap.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with a null key or value are logged and left out of the new body instead of
            // being passed to FormBody.Builder.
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
