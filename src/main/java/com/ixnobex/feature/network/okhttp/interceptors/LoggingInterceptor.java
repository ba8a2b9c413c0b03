/*
 * Times the rest of the interceptor chain for each call and posts the request's method, URL and
 * elapsed milliseconds to a RequestLogListener through TaskExecutor with TYPE_MAIN. The response
 * is returned unchanged whether or not a listener is set.
 */
package com.ixnobex.feature.network.okhttp.interceptors;

import app.common.base.core.utils.thread.TaskExecutor;
import lib.common.net.request.support.RequestLogListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Measures each request and reports its method, url() and duration to the listener off the calling
 * thread.
 */
public class LoggingInterceptor implements Interceptor {
    public RequestLogListener listener;

    public LoggingInterceptor(RequestLogListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // Any exception from the chain is rethrown as a plain IOException carrying only its
            // message, so callers of intercept see just IOException.
            throw new IOException(e.getMessage());
        }

        long end = System.nanoTime();
        // The division is done on longs before widening to double, so fractions of a millisecond
        // are truncated; for example, 1,999,999 ns gives 1.0.
        final double time = (end - start) / 1000000L;
        if (listener != null) {
            TaskExecutor.execute(TaskExecutor.TYPE_MAIN, new Runnable() {
                @Override
                public void run() {
                    if (request != null) {
                        try {
                            // The string "null" is reported when url() returns null.
                            listener.onRequestFinished(request.method(),
                                    request.url() == null ? "null" : request.url().toString(), time);
                        } catch (Exception e) {
                            // Exceptions thrown by the listener are caught and printed here, so
                            // they stay inside the posted task.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        return response;
    }
}
