/*
 * Loads numbered pages into a callback and recovers a finished request's page number.
 */
package app.list;

import app.net.BaseRequest;
import app.net.CacheRequest;

public interface PageLoader<T> {
    int parsePage(CacheRequest<T> request);

    void loadPage(boolean refresh, int page, BaseRequest.Callback<T> callback);
}
