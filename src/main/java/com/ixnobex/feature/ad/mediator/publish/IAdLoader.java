/*
 * Declares the loader of one ad placement and adapts its callback interface to the
 * AdLoaderListener of an interstitial controller. The default setListener wraps the given listener
 * in an IAdLoadedListener. That wrapper passes this loader along on success and failure, forwards
 * clicks, and drops closes.
 */
package com.ixnobex.feature.ad.mediator.publish;

import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject;

import java.util.List;

/**
 * Loads and queues the ads of one placement.
 */
public interface IAdLoader {

    interface IAdLoadedListener {
        void onLoadSuccess();

        void onLoadError(int errorCode, String msg);

        void onAdClosed(IAdObject adObject, boolean rewarded);

        void onClicked(IAdObject adObject);
    }

    void setListener(IAdLoadedListener listener);

    /**
     * The interstitial controller's listener, joined onto the loader's own callbacks.
     */
    default void setListener(final AdLoaderListener listener) {
        // A null listener is passed on as null, which clears the loader's listener instead of
        // wrapping null.
        setListener(listener == null ? null : new IAdLoadedListener() {
            @Override
            public void onLoadSuccess() {
                listener.onLoadSuccess(IAdLoader.this);
            }

            @Override
            public void onLoadError(int errorCode, String msg) {
                // The numeric error code reaches the controller as its decimal string, so 3
                // becomes "3".
                listener.onLoadFailed(IAdLoader.this, String.valueOf(errorCode));
            }

            // The controller listener hears nothing of a close, and the rewarded flag is dropped.
            @Override
            public void onAdClosed(IAdObject adObject, boolean rewarded) {
            }

            @Override
            public void onClicked(IAdObject adObject) {
                listener.onAdClick();
            }
        });
    }

    /**
     * Loaders made by the manager are the ones a caller asked for.
     */
    default boolean isOriginLoader() {
        return true;
    }

    void loadAd();

    void loadAd(RequestParams params);

    IAdObject getAd();

    IAdObject getAdWithoutRemove();

    boolean hasAd();

    boolean isLoading();

    boolean shouldLoad();
}
