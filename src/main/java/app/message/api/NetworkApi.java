/*
 * Abstracts a network request whose outcome is reported through either a success or a failure
 * callback.
 */
package app.message.api;

/**
 * Network api service
 */
public interface NetworkApi {

    public interface Callback {

        public void onSuccess(Object response);

        public void onFailure(Object error);
    }

    public void request(NetworkApi.Callback callback);
}
