package lib.common.net.request.support;

/**
 * Told of each finished request: its method, URL and duration in milliseconds.
 */
public interface RequestLogListener {
    void onRequestFinished(String method, String url, double timeMillis);
}
