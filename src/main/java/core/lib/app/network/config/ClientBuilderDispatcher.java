package core.lib.app.network.config;

import okhttp3.OkHttpClient;

/**
 * Lets the app adjust every client builder (TLS, verifier, interceptors) before the client is built.
 */
public interface ClientBuilderDispatcher {
    void dispatch(OkHttpClient.Builder builder);
}
