/*
 * Loads a list of config items from the server and falls back to a locally stored copy whenever
 * the response is missing, failed or empty. A good list is saved for that fallback and handed to
 * the callback given to fetch. The cached copy is read and parsed on a background thread and
 * delivered on the main thread. If there is no cached copy, or it cannot be parsed, the callback
 * is never called.
 */
package app.report;

import android.text.TextUtils;

import app.core.json.JsonUtils;
import app.common.base.core.utils.thread.TaskExecutor;
import app.crypto.util.GaloLog;
import account.api.ConfigRequest;
import account.api.ConfigResponse;
import app.gamecenter.login.storage.UserStorage;
import com.belsanex.login.base.RunTime;
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;

import java.util.List;

/**
 * Requests the config item list; falls back to the locally cached copy.
 */

public class UserListFetcher {

    /**
     * The callback from the most recent fetch; a later fetch replaces it, including for a response
     * still pending.
     */
    public ListCallback listCallback;

    public final void loadCachedList() {
        TaskExecutor.runInBackground(() -> {
            String gameCenterUserJson = UserStorage.loadJson();
            // An empty store gives no delivery at all, not an empty list.
            if (TextUtils.isEmpty(gameCenterUserJson)) {
                return;
            }
            try {
                final List<ConfigResponse.ConfigItem> configItems = JsonUtils.fromJsonList(gameCenterUserJson, ConfigResponse.ConfigItem.class);
                // Parsing runs in the background; only the delivery is moved to the main thread.
                TaskExecutor.runOnMainThread(() -> deliverList(configItems));
            } catch (Exception error) {
                GaloLog.logThrowable(error);
            }
        });
    }

    public void fetch(ListCallback callback) {
        this.listCallback = callback;
        ConfigRequest request = ConfigRequest.create(RunTime.debug, new BaseRequestWrapper.ResponseListener<ConfigResponse>() {
            @Override
            public void onResponseSuccess(ConfigResponse response, Object tag, boolean originCache) {
                // Each missing or empty level of the response (the response itself, lazyLoad, the
                // item, its value) falls back to the cache, so the callback never gets a null or
                // empty server list.
                if (response == null || !response.isSuccess()) {
                    loadCachedList();
                    return;
                }

                ConfigResponse.LazyLoadConfig lazyLoad = response.getLazyLoad();
                if (lazyLoad == null) {
                    loadCachedList();
                    return;
                }

                ConfigResponse.LazyLoadEntry item = lazyLoad.getItem();
                if (item == null || item.getValue() == null || item.getValue().isEmpty()) {
                    loadCachedList();
                    return;
                }
                // kept for the next time the server can't be reached
                UserStorage.saveJson(JsonUtils.toJson(item.getValue()));
                // The list is saved first, so even a callback that throws leaves the fresh copy
                // stored.
                deliverList(item.getValue());
            }

            @Override
            public void onResponseFailure(Exception error, Object tag) {
                GaloLog.logThrowable(error);
                loadCachedList();
            }
        });
        request.sendRequest();
    }

    public final void deliverList(List<ConfigResponse.ConfigItem> list) {
        // A local read keeps the null check and the call on the same callback.
        ListCallback callback = listCallback;
        if (callback != null) {
            callback.onListLoaded(list);
        }
    }

    public interface ListCallback {
        void onListLoaded(List<ConfigResponse.ConfigItem> list);
    }
}
