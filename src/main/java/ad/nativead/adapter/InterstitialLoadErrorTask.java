/*
 * A Runnable that InterstitialAdEventListener.onAdLoadFailed posts to the main handler; when run
 * it carries the failure code and message to the listener's onLoadError.
 */
package ad.nativead.adapter;

/**
 * Ad request failure callback
 */
public class InterstitialLoadErrorTask implements Runnable {
    public final InterstitialAdEventListener outer;
    public final int errorCode;
    public final String errorMessage;

    public InterstitialLoadErrorTask(InterstitialAdEventListener outer, int errorCode, String error) {
        this.outer = outer;
        this.errorCode = errorCode;
        this.errorMessage = error;
    }

    @Override
    public void run() {
        // Callback to the call layer
        if (outer.listener != null) {
            // With a null listener, the failure is dropped without any report.
            outer.listener.onLoadError(errorCode, errorMessage);
        }
    }
}
