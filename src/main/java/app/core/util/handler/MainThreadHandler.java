package app.core.util.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * One handler on the main looper, shared by callers that post work to the main thread.
 */
public final class MainThreadHandler {

    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }
}
