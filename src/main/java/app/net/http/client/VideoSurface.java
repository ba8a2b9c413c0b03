package app.net.http.client;

import okhttp3.Response;

/**
 * Turns a response body into the request's result type. The response is null when the body comes
 * from the local cache.
 */
public interface VideoSurface<T> {
    T parseResponse(Response response, String body) throws Exception;
}
