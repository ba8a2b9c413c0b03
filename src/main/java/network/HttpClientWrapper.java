package network;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The client of the second request stack (BaseRequestWrapper): sends calls, hands results to the
 * main thread and cancels calls by their request tag.
 */
public class HttpClientWrapper {

    /** 10 MiB of response cache. */
    public static final long CACHE_SIZE = 10 * 1024 * 1024;
    /** Timeouts in seconds. */
    public static final long CONNECT_TIMEOUT = 15;
    public static final long READ_TIMEOUT = 20;
    public static final long WRITE_TIMEOUT = 20;

    public final OkHttpClient client;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public HttpClientWrapper(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Call enqueue(Request request, Callback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Cancels the queued and running calls whose request carries this tag. */
    public void cancel(Object tag) {
        if (tag == null) {
            return;
        }
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelTag(Object tag) {
        cancel(tag);
    }
}
