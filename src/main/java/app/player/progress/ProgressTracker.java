/*
 * Simulates playback progress for a MediaPlayer completion listener. updateProgress sets the
 * value, and a Handler-posted runnable then adds one point each second and reports each value
 * until it passes 98. updateProgress, the runnable and reset share lastProgress and the single
 * runnable, which is removed before every repost so at most one tick is queued.
 */
package app.player.progress;

import android.os.Handler;

import app.util.Logger;
import app.video.player.MediaPlayer;

public class ProgressTracker {

    public static final String TAG = "QT_" + ProgressTracker.class.getSimpleName();

    private static final int PROGRESS_POST_DELAYED = 1000; // ms

    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            lastProgress += 1f;
            Logger.debug(TAG, "progressRun mLastProgress=" + lastProgress);
            if (callback != null) {
                callback.onCompletion(player, (int) lastProgress);
            }

            postNextTick();
        }
    };

    public MediaPlayer player;
    public MediaPlayer.CompletionListener callback;

    public float lastProgress = 0f;
    public Handler handler;


    public ProgressTracker(MediaPlayer mediaPlayer, Handler handler) {
        this.player = mediaPlayer;
        this.handler = handler;
    }


    public void setCallback(MediaPlayer.CompletionListener completionListener) {
        this.callback = completionListener;
    }

    public void updateProgress(float progress) {
        Logger.debug(TAG, "update mLastProgress=" + lastProgress + "--progress=" + progress);

        // Drops any lower value, and 0 also counts as lower unless the current value is 0. At 40,
        // an update of 30 is ignored and the pending tick keeps running, while 50 replaces it and
        // restarts the one-second wait.
        if ((progress != 0f || lastProgress != 0f) && progress < lastProgress) {
            return;
        }


        lastProgress = progress;
        if (callback != null) {
            // The listener gets the value truncated to int, so 49.9 is reported as 49.
            callback.onCompletion(player, (int) progress);
        }

        postNextTick();
    }

    public int getProgress() {
        Logger.debug(TAG, "getProgress mLastProgress=" + lastProgress);
        return (int) lastProgress;
    }

    public void seekToStart() {
        Logger.debug(TAG, "seek mLastProgress=" + lastProgress);
        // reset must come first, because it zeroes lastProgress so the update of 0 that follows
        // passes the lower-value check.
        reset();
        updateProgress(0f);
    }

    public void onBufferingStart(float progress) {
        Logger.debug(TAG, "bufferingStart mLastProgress=" + lastProgress + "--progress=" + progress);

        updateProgress(progress);
    }


    /**
     * 每 1000ms 调整一次 progress，最大到 98%
     */
    public final void postNextTick() {
        handler.removeCallbacks(progressRunnable);
        // From 98 the next tick reports 99 and posts nothing more. An update above 98 reports once
        // and starts no ticks.
        if (lastProgress <= 98f) {
            handler.postDelayed(progressRunnable, PROGRESS_POST_DELAYED);
        }
    }


    public void reset() {
        Logger.debug(TAG, "end mLastProgress=" + lastProgress);
        lastProgress = 0f;
        // With the pending tick removed, nothing is reported again until updateProgress is called.
        handler.removeCallbacks(progressRunnable);
    }

}
