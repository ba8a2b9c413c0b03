/*
 * Adapts MessagePullRequest to the NetworkApi interface. request builds one pull request, forwards
 * its success string or failure exception to the given callback, and sends it at once. A null
 * callback is allowed: the request still runs and its result is dropped.
 */
package app.net.request;

import app.message.api.NetworkApi;
import app.net.BaseRequest;

public class ConfigFetcher implements NetworkApi {
    @Override
    public void request(final Callback callback) {
        MessagePullRequest request = MessagePullRequest.create(new BaseRequest.Callback<String>() {
            @Override
            public void onResponseSuccess(String data, Object extra, boolean isCache) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onResponseFailure(Exception exception, Object extra) {
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        });
        request.send();
    }
}
