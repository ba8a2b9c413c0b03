/*
 * Ties cancellation of an OkHttp Call to the lifecycle of a Fragment, Activity or View through a
 * LifecycleWatcher. bindCancel registers a listener that cancels the call once the watcher reports
 * a state included in the flags.
 */
package app.net;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.lifecycle.LifecycleListener;
import app.lifecycle.LifecycleWatcher;
import okhttp3.Call;

public class RequestCanceller {

    public LifecycleWatcher target;

    public RequestCanceller(LifecycleWatcher target) {
        this.target = target;
    }

    public static RequestCanceller from(Fragment fragment) {
        return new RequestCanceller(LifecycleWatcher.of(fragment));
    }

    public static RequestCanceller from(Activity activity) {
        return new RequestCanceller(LifecycleWatcher.of(activity));
    }

    public static RequestCanceller  from(View view) {
        return new RequestCanceller(LifecycleWatcher.of(view));
    }

    public void bindCancel(final Call request, final int flags) {
        // A null call registers no listener.
        if (request == null) {
            return;
        }
        target.addListener(new LifecycleListener() {
            @Override
            public void onStateChanged(int state) {
                // Fires when every bit of state is in flags: with the default DESTROYED|DETACHED,
                // a DESTROYED state cancels the call. The isCanceled check avoids cancelling
                // twice.
                if ((flags & state) == state) {
                    if (!request.isCanceled()) {
                        request.cancel();
                    }
                }
            }
        });
    }

    public void bindCancel(final Call request) {
        bindCancel(request, LifecycleWatcher.STATE_DESTROYED | LifecycleWatcher.STATE_DETACHED);
    }
}
