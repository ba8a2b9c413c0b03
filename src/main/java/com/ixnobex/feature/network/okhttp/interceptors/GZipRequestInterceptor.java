/*
 * Gzip-compresses outgoing request bodies. intercept replaces the body with the wrapper from
 * gzipBody and marks the request with Content-Encoding gzip before passing it down the chain.
 */
package com.ixnobex.feature.network.okhttp.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GZipRequestInterceptor  implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Bodiless requests, and those that already carry a Content-Encoding header, go through
        // unchanged so a body is never compressed twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }
        // The method is rebuilt with the wrapped body, so POST, PUT and similar calls keep their
        // verb and only the payload bytes change.
        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), gzipBody(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }

    public RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override public MediaType contentType() {
                return body.contentType();
            }
            @Override public long contentLength() {
                return -1; // length of the compressed body is not known in advance
            }
            // Bytes from the wrapped body pass through a GzipSink into the real sink. Closing the
            // gzip sink flushes the compressed data and writes the gzip trailer, so the close is
            // needed for the body to be complete.
            @Override public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }
        };
    }
}
