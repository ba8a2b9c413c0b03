/*
 * Runs a callback once, a set number of milliseconds after start(), unless stop() comes first,
 * using a main-thread Handler or one the caller supplies.
 */
package com.ixnobex.feature.adshark.utils;

import android.os.Handler;
import android.os.Looper;

public class TimeoutMonitor {
    public final Handler mHandler;
    public final long mTimeout;
    /**
     * Wraps mCallback so any exception it throws is swallowed inside the Handler's run.
     */
    public final Runnable mOnTimeout = new Runnable() {
        @Override
        public void run() {
            try {
                mCallback.run();
            } catch (Exception e) {

            }
        }
    };
    public final Runnable mCallback;

    /**
     * @param timeout ms
     */
    public TimeoutMonitor(long timeout, Runnable callback) {
        mHandler = new Handler(Looper.getMainLooper());
        mTimeout = timeout;
        mCallback = callback;
    }

    /**
     * @param timeout ms
     */
    public TimeoutMonitor(Handler handler, long timeout, Runnable callback) {
        if (handler == null) {
            throw new IllegalArgumentException();
        } else {
            mHandler = handler;
            mTimeout = timeout;
            mCallback = callback;
        }
    }

    /**
     * A timeout of zero or less does nothing; starting again cancels the pending run, so the
     * countdown restarts instead of firing twice.
     */
    public void start() {
        if (mTimeout > 0) {
            mHandler.removeCallbacks(mOnTimeout);
            mHandler.postDelayed(mOnTimeout, mTimeout);
        }
    }

    public void stop() {
        mHandler.removeCallbacks(mOnTimeout);
    }
}
