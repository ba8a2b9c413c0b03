package network.interceptor;

import android.text.TextUtils;

import lib.core.util.common.io.GzipUtils;

import java.io.IOException;

import k.b0;
import k.c0;
import k.u;
import k.z;

public class GzipInterceptor implements u
{
    @Override
    public b0 a(u.a_2 chain) throws IOException
    {
        z originalRequest = chain.p();
        // Every request asks for gzip, so a gzip Content-Encoding reply is decompressed here as
        // UTF-8.
        z requestWithUserAgent = originalRequest.f()
                .b("Accept-Encoding", "gzip")
                .a();
        b0 response = chain.a(requestWithUserAgent);
        if ((response != null) && response.w() && "gzip".equalsIgnoreCase(response.b("Content-Encoding")))
        {
            String rawString = GzipUtils.decompress(response.q().r(), "UTF-8");

            // An empty result keeps the original response and its header untouched.
            if (!TextUtils.isEmpty(rawString))
            {
                // Replace the body with the decoded text and drop the encoding header
                c0 newBody = c0.a(response.q().v(), rawString);
                response = response.z().a(newBody).b("Content-Encoding").a();
            }
        }
        return response;
    }
}
