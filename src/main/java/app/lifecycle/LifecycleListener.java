package app.lifecycle;

/**
 * Told of each lifecycle state a {@link LifecycleWatcher} sees; the state is one bit.
 */
public interface LifecycleListener {
    void onStateChanged(int state);
}
