package app.crypto.presenter;

/**
 * A presenter of view V that is released with its screen.
 */
public interface Destroyable<V> {

    void onDestroy();
}
