/*
 * Loads app details by id over the network and fans one result out to every callback registered
 * for that id. Callbacks are grouped per id in a concurrent map; each response removes the whole
 * group and posts every callback to the main thread. When the network is unavailable, the caller's
 * callback is removed again and answered at once with failure.
 */
package app.detail.loader;

import android.net.Uri;

import app.net.request.AppDetailRequest;
import app.util2.ListUtils;
import app.util2.NetworkUtils;
import app.net.BaseRequest;

import com.mobile.indiapp.bean.AppDetailBean;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.CacheControl;

/**
 * Loads app details by id and notifies the callbacks waiting for that id.
 */

public class AppDetailLoader implements BaseRequest.Callback<AppDetailBean> {

    /**
     * Lazily creates the single shared instance under the class lock, so concurrent first calls
     * get the same object.
     */
    public static AppDetailLoader getInstance() {
        synchronized (AppDetailLoader.class) {
            if (instance == null) {
                instance = new AppDetailLoader();
            }
            return instance;
        }
    }

    public static AppDetailLoader instance;

    /**
     * Maps an app id to the callbacks awaiting it; an entry lives until a response for that id
     * arrives or the offline path empties it.
     */
    public ConcurrentHashMap<String, List<LoadCallback>> pendingCallbacks
            = new ConcurrentHashMap<String, List<LoadCallback>>();

    public void loadDetailFromUri(Uri uri, LoadCallback callback) {
        // A null URI does nothing, and the callback is never called.
        if (uri != null) {
            String id = uri.getQueryParameter("id");
            loadDetail(id, callback);
        }
    }

    public void loadDetail(final String id, LoadCallback callback) {

        List<LoadCallback> callbacks = pendingCallbacks.get(id);
        if (callbacks == null) {
            callbacks = new ArrayList<LoadCallback>();
        }
        callbacks.add(callback);
        // A request is sent on every call, even when callbacks for the id are already pending; the
        // first response for the id notifies the whole list.
        pendingCallbacks.put(id, callbacks);
        if (callback instanceof PlaceholderLoadCallback) {
            ((PlaceholderLoadCallback) callback).getId();
        }
        if (NetworkUtils.isNetworkAvailable(NineAppsApplication.getAppContext())) {
            AppDetailRequest request = AppDetailRequest.createWithPriority(
                    NineAppsApplication.getAppContext(), id, CacheControl.FORCE_NETWORK, this);
            request.send();
        } else {
            // Offline, the callback is answered synchronously on the caller's thread with false;
            // the two-argument remove drops the map entry only if it still maps to this same list.
            callbacks.remove(callback);
            if (callbacks.isEmpty()) {
                pendingCallbacks.remove(id, callbacks);
            }
            callback.onDetailLoaded(id, false);
        }
    }


    @Override
    public void onResponseSuccess(AppDetailBean response, Object request,
            boolean isLoadingCache) {
        final String id = ((AppDetailRequest) request).appId;
        // Success means only a non-null body; for example, two callbacks registered for one id
        // each get one call with the same flag.
        boolean isLoadSuc = (response != null);
        // Removing the list first means later responses for the same id find nothing to notify.
        List<LoadCallback> callbacks = pendingCallbacks.remove(id);
        if (ListUtils.isListNotEmpty(callbacks)) {
            for (final LoadCallback callback : callbacks) {
                final boolean finalIsLoadSuc = isLoadSuc;
                BaseApplication.postToMainHandler(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDetailLoaded(id, finalIsLoadSuc);
                    }
                });
            }
        }
    }

    @Override
    public void onResponseFailure(Exception exception, Object request) {
        final String id = ((AppDetailRequest) request).appId;
        List<LoadCallback> callbacks = pendingCallbacks.remove(id);
        if (ListUtils.isListNotEmpty(callbacks)) {
            for (final LoadCallback callback : callbacks) {
                BaseApplication.postToMainHandler(new Runnable() {
                    @Override
                    public void run() {
                        // On failure each callback is told the load did not succeed.
                        callback.onDetailLoaded(id, false);
                    }
                });
            }
        }
    }

    public interface LoadCallback {

        void onDetailLoaded(String id, boolean isSuccess);

        boolean canNotify();

    }
}
