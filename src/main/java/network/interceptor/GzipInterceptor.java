/*
 * Asks the server for gzip. When a successful response is marked gzip, its body is replaced with
 * the decompressed UTF-8 text.
 */
package network.interceptor;

import android.text.TextUtils;

import app.util2.GzipUtil;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.Request;

public class GzipInterceptor implements Interceptor
{
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Request originalRequest = chain.request();
        // Because this sets Accept-Encoding explicitly, OkHttp does not decompress the response
        // transparently, which is why this interceptor decodes the body itself.
        Request requestWithUserAgent = originalRequest.newBuilder()
                .header("Accept-Encoding", "gzip")
                .build();
        Response response = chain.proceed(requestWithUserAgent);
        if ((response != null) && response.isSuccessful() && "gzip".equalsIgnoreCase(response.header("Content-Encoding")))
        {
            byte[] rawBytes = GzipUtil.decompress(response.body().bytes());
            String rawString = rawBytes == null ? null : new String(rawBytes, "UTF-8");

            // If decompression yields null or empty text, the response is returned with its
            // Content-Encoding header still in place.
            if (!TextUtils.isEmpty(rawString))
            {
                // Replace the body with the decoded text and drop the encoding header
                ResponseBody newBody = ResponseBody.create(response.body().contentType(), rawString);
                response = response.newBuilder().body(newBody).removeHeader("Content-Encoding").build();
            }
        }
        return response;
    }
}
