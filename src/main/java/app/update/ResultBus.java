package app.update;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Keeps the last good result of a shared request under a key (1 the home data, 4 the hot keywords),
 * so a screen whose own request can't be answered shows what another screen got before.
 */
public final class ResultBus {

    public interface ResultListener<T> {
        /** Called on the main thread with the stored result, or null when there is none. */
        void onResult(T result);
    }

    private static final SparseArray<Object> RESULTS = new SparseArray<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ResultBus() {
    }

    public static void put(int key, Object result) {
        if (result == null) return;
        synchronized (RESULTS) {
            RESULTS.put(key, result);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> void request(int key, final ResultListener<T> listener) {
        final T result;
        synchronized (RESULTS) {
            result = (T) RESULTS.get(key);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }
}
