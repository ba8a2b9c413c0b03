/*
 * Wraps a response listener so a failed encrypted request is resent up to maxRetries times before
 * the failure is passed on; successes pass straight through.
 */
package network.retry;

import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;

import network.request.EncryptedJsonRequest;

public class RetryListener<T>
        implements BaseRequestWrapper.ResponseListener<T> {
    public BaseRequestWrapper.ResponseListener<T> listener;

    public int maxRetries;
    public int retryCount;

    public RetryListener(int maxRetries, BaseRequestWrapper.ResponseListener<T> listener) {
        this.maxRetries = maxRetries;
        this.listener = listener;
        retryCount = 0;
    }

    @Override
    public void onResponseFailure(Exception e, Object request) {
        if (listener != null) {
            // retryCount never resets; with maxRetries 2, failures one and two resend and the
            // third reaches the listener, while a request of another type uses up a retry but
            // fails at once.
            if (retryCount < maxRetries) {
                retryCount++;
                if (request instanceof EncryptedJsonRequest) {
                    ((EncryptedJsonRequest) request).sendRequest();
                    return;
                }
            }
            listener.onResponseFailure(e, request);
        }
    }

    @Override
    public void onResponseSuccess(T t, Object params, boolean isCache) {
        if (listener != null) {
            listener.onResponseSuccess(t, params, isCache);
        }
    }
}
