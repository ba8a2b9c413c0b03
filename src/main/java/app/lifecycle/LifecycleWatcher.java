package app.lifecycle;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a fragment, activity or view and hands its end of life to the listeners as one state bit:
 * {@link #STATE_DESTROYED} when a fragment or activity is destroyed, {@link #STATE_DETACHED} when a
 * view leaves its window.
 */
public class LifecycleWatcher {

    public static final int STATE_DESTROYED = 1 << 15;
    public static final int STATE_DETACHED = 1 << 17;

    public final List<LifecycleListener> listeners = new ArrayList<>();

    public static LifecycleWatcher of(LifecycleOwner owner) {
        final LifecycleWatcher watcher = new LifecycleWatcher();
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    watcher.dispatch(STATE_DESTROYED);
                }
            }
        });
        return watcher;
    }

    public static LifecycleWatcher of(Fragment fragment) {
        return of((LifecycleOwner) fragment);
    }

    /** An activity that is no LifecycleOwner is watched through its window's decor view. */
    public static LifecycleWatcher of(Activity activity) {
        if (activity instanceof LifecycleOwner) {
            return of((LifecycleOwner) activity);
        }
        return of(activity.getWindow().getDecorView());
    }

    public static LifecycleWatcher of(View view) {
        final LifecycleWatcher watcher = new LifecycleWatcher();
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                watcher.dispatch(STATE_DETACHED);
            }
        });
        return watcher;
    }

    public synchronized void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void dispatch(int state) {
        List<LifecycleListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (LifecycleListener listener : copy) {
            listener.onStateChanged(state);
        }
    }
}
