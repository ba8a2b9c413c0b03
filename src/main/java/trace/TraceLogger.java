package trace;

import android.util.Log;

/**
 * Trace of the request path (which request was sent, what came back), written to the log under
 * the tag "trace".
 */
public final class TraceLogger {

    public static final TraceLogger instance = new TraceLogger();

    public static TraceLogger getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.d("trace", message);
    }
}
