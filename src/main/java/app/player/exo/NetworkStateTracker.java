/*
 * onBytesTransferred adds to the count under the object lock. The tick runnable, posted on the
 * given handler, takes the count and resets it, reports it, and posts itself again while tracking
 * is on.
 */
package app.player.exo;

import android.os.Handler;

import app.video.player.MediaPlayer;

/**
 * Counts the bytes a network transfer brings in and, once a second while tracking, reports the
 * bytes received in that second to the position listener.
 */
public class NetworkStateTracker {
    public static final long INTERVAL_MS = 1000L;

    private final Handler handler;
    private MediaPlayer.PositionListener positionListener;
    private boolean tracking;
    private boolean transferring;
    private long bytes;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long received;
            synchronized (NetworkStateTracker.this) {
                received = bytes;
                bytes = 0L;
            }
            // A zero second is still reported while a transfer is marked in progress; when idle
            // with nothing received, it stays silent.
            if (positionListener != null && (transferring || received > 0)) {
                positionListener.onPosition(received);
            }
            // Checked after reporting, so stopTracking ends the loop; its removeCallbacks also
            // drops any pending tick.
            if (tracking) {
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public NetworkStateTracker(Handler handler) {
        this.handler = handler;
    }

    public void setPositionListener(MediaPlayer.PositionListener listener) {
        this.positionListener = listener;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void startTracking() {
        tracking = true;
        // Removing first keeps repeated starts from running two ticks at once, which would split
        // each second's count.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public void stopTracking() {
        tracking = false;
        transferring = false;
        handler.removeCallbacks(tick);
        synchronized (this) {
            // Discards bytes counted since the last tick, so a later start begins from zero.
            bytes = 0L;
        }
    }

    public void setTransferring(boolean transferring) {
        this.transferring = transferring;
    }

    public synchronized void onBytesTransferred(int count) {
        bytes += count;
    }
}
