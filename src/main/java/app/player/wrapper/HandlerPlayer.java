/*
 * Wraps a web-based core player, built over a WebContainer, behind the BasePlayer interface.
 * Control calls are forwarded to that player, and its listener events become callbacks on a
 * PlayerController. Every event goes through sendMessage, which calls processMessage at once on
 * the main thread or posts it to the main-looper handler, so event handling and controller
 * callbacks run on the main thread. The fields paused, pendingSeek and seekPosition link pause and
 * seek: a seek requested while a pause awaits its event is held back until that event is
 * processed. createPlayer must run first, or the control methods do nothing, and after release
 * processMessage drops every event.
 */
package app.player.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.library.player.IPlayer;

import app.player2.BasePlayer;
import app.player2.PlayerController;
import app.util.Logger;
import app.video.player.MediaPlayer;
import app.player.progress.ProgressTracker;

import java.util.Map;

/**
 * createPlayer hands this object to the ProgressTracker as its callback; the onCompletion override
 * below receives a percentage from it and reports it to the controller as buffering progress.
 */
public class HandlerPlayer extends BasePlayer implements MediaPlayer.CompletionListener {

    private static final String TAG = "QT_" + HandlerPlayer.class.getSimpleName();

    /**
     * Bound to the main looper; it carries events posted from other threads and the delayed buffer
     * check.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private YouTubePlayer corePlayer;
    private boolean prepared;
    /**
     * Set by pause(). It is cleared when the pause event is processed, on a play event, or by
     * onAttach.
     */
    private boolean paused;
    private boolean released;
    private PlayerListener playerListener;

    /**
     * Last requested seek target in the units passed to seekTo; it is also handed to the
     * controller on the prepared event, and stays 0 if no seek was made.
     */
    private int seekPosition = 0;
    /**
     * True only while a seek made during a pending pause waits to be replayed.
     */
    private boolean pendingSeek;
    private PlayerController callback;

    private ProgressTracker bufferHelper;

    /**
     * Prevents scheduling the checker twice. The checker runs once, 500 ms after being posted, and
     * clears the flag, so each further check needs another startBufferPolling call.
     */
    private boolean bufferPolling;
    private Runnable bufferChecker = new Runnable() {

        @Override
        public void run() {
            // The instanceof test also fails when corePlayer is null, so the checker is harmless
            // before createPlayer or after a failed one.
            if (bufferPolling && corePlayer instanceof YouTubePlayer) {
                corePlayer.getLoadedFraction();
            }
            bufferPolling = false;
        }
    };

    public HandlerPlayer(Context context) {
        super(context);
        // The listener is built here so that createPlayer can register it on any core player it
        // creates or reuses.
        initListener();
    }

    private void initListener() {
        // One anonymous object fills all six listener roles set in createPlayer; each method only
        // maps its event to a code for processMessage.
        playerListener = new PlayerListener() {

            @Override
            public boolean onPrepared(IPlayer iPlayer, boolean isPlaying) {
                Logger.log(TAG, "onPrepared");
                Message msg = Message.obtain();
                sendMessage(10003, msg);
                // On the main thread the controller's onPrepared has already run by this point,
                // because sendMessage handles the message synchronously.
                prepared = true;
                return true;
            }

            @Override
            public void onPause(IPlayer iPlayer) {
                Logger.log(TAG, "onPause");
                // A null Message is passed where processMessage reads no message fields for that
                // code.
                Message msg = null;
                sendMessage(10011, msg);
            }

            @Override
            public void onPlay(IPlayer iPlayer) {
                Logger.log(TAG, "onPlay");
                Message msg = null;
                sendMessage(10005, msg);
            }

            @Override
            public void onStart(IPlayer iPlayer) {
                Logger.log(TAG, "onStart");
                Message msg = null;
                sendMessage(10000, msg);
            }

            @Override
            public void onBufferingUpdate(int percent) {
                Message msg = Message.obtain();
                // The int is autoboxed to Integer here; processMessage unboxes it with a cast.
                msg.obj = percent;
                sendMessage(30002, msg);
            }

            @Override
            public void onDestroy() {
                Logger.log(TAG, "onDestroy");
                prepared = false;
            }

            @Override
            public void onMediaInfoBufferingEnd() {
                Message msg = Message.obtain();
                sendMessage(30003, msg);
            }

            @Override
            public void onMediaInfoBufferingStart() {
                Message msg = Message.obtain();
                sendMessage(30001, msg);
            }

            @Override
            public void onRenderedFirstFrame() {
                Message msg = null;
                sendMessage(20001, msg);
            }

            @Override
            public void onCompletion(IPlayer iPlayer) {
                Logger.log(TAG, "onCompletion");
                Message msg = null;
                sendMessage(10002, msg);
            }

            @Override
            public boolean onError(IPlayer iPlayer, int what, Object extra) {
                Logger.log(TAG, "onError: what=" + what + ";extra=" + extra);
                Message msg = Message.obtain();
                msg.obj = extra;
                // extra stays in obj so processMessage can try to parse it, while the listener's
                // code travels in the Bundle under "error_code".
                msg.getData().putInt("error_code", what);
                sendMessage(10004, msg);
                prepared = false;
                return false;
            }

            @Override
            public void onEnterFullScreen(View view) {
                Logger.log(TAG, "onEnterFullScreen");
                Message msg = Message.obtain();
                msg.obj = view;
                sendMessage(10007, msg);
            }

            @Override
            public void onExitFullScreen() {
                Logger.log(TAG, "onExitFullScreen");
                Message msg = null;
                sendMessage(10008, msg);
            }
        };
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void startBufferPolling() {
        // A second call while a check is still posted changes nothing, so start and play events
        // that arrive together schedule one check.
        if (bufferPolling) {
            return;
        }
        bufferPolling = true;
        handler.postDelayed(bufferChecker, 500);
    }

    private void stopBufferPolling() {
        bufferPolling = false;
        // Removing the posted runnable stops a check that has not run yet; clearing the flag lets
        // the next startBufferPolling post again.
        handler.removeCallbacks(bufferChecker);
    }

    /**
     * Repeat calls reuse the existing core player but re-register the listeners and replace
     * bufferHelper. If the WebContainer constructor throws, null is returned and corePlayer stays
     * null, so every forwarding method does nothing.
     */
    public YouTubePlayer createPlayer(PlayerController callback) {
        this.callback = callback;

        WebContainer webContainer = null;
        if (corePlayer == null) {
            try {
                webContainer = new WebContainer(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (webContainer == null) {
                return null;
            }

            corePlayer = new YouTubePlayer(context, webContainer);
        }
        corePlayer.setPreparedListener(playerListener);
        corePlayer.setInfoListener(playerListener);
        corePlayer.setResultListener(playerListener);
        corePlayer.setPlayerEventListener(playerListener);
        corePlayer.setRenderCallback(playerListener);
        corePlayer.setDestroyCallback(playerListener);

        // Without support no tracker is made, and getLoadingPercentage then reports 0.
        if (corePlayer.isSupported()) {
            bufferHelper = new ProgressTracker(null, handler);
            bufferHelper.setCallback(this);
        }
        return corePlayer;
    }

    private void sendMessage(final int what, final Message msg) {
        // On the main thread the message is handled before sendMessage returns; from other
        // threads, posts run in the order they were sent.
        if (isMainThread()) {
            processMessage(what, msg);
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    processMessage(what, msg);
                }
            });
        }
    }

    private void processMessage(int what, Message msg) {
        // Once released, late events from the core player reach no controller and restart no
        // polling.
        if (released) {
            return;
        }
        switch (what) {
            case 10000:
                startBufferPolling();
                break;
            // A pause event that pause() did not request is undone with start(), so playback
            // resumes.
            case 10011:
                // Only notify when the pause was requested through pause()
                if (paused) {
                    if (null != callback) {
                        callback.onWebViewPause();
                    }
                    // paused must be cleared before replaying the seek. Otherwise seekTo would
                    // see it still set and queue the seek again.
                    paused = false;
                    // Delay seek after pause
                    if (pendingSeek) {
                        pendingSeek = false;
                        seekTo(seekPosition);
                    }
                } else {
                    start();
                }
                stopBufferPolling();
                break;
            case 10005:
                paused = false;
                startBufferPolling();
                if (null != callback) {
                    callback.onWebViewPlaying();
                }
                break;
            case 30002:
                // For example, 100 stops polling, while 40 posts a new check if none is pending.
                int percent = (Integer) msg.obj;
                if (percent >= 100) {
                    stopBufferPolling();
                } else {
                    startBufferPolling();
                }
                break;
            case 30003:
                if (bufferHelper != null) {
                    bufferHelper.reset();
                }
                if (null != callback) {
                    callback.onMediaInfoBufferingEnd();
                }
                break;
            case 30001:
                if (bufferHelper != null) {
                    bufferHelper.onBufferingStart(0);
                }
                if (null != callback) {
                    callback.onMediaInfoBufferingStart();
                }
                break;
            case 10004:
                if (bufferHelper != null) {
                    bufferHelper.reset();
                }
                if (null != callback) {
                    // Kept when extra is not a numeric string: an extra of "150" gives 150, while
                    // null or "abc" leaves this value.
                    int errorCode = 10086;
                    try {
                        if (msg.obj instanceof String) {
                            errorCode = Integer.parseInt((String) msg.obj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The first argument is the code the listener received; the second is parsed
                    // from extra or the default above.
                    callback.onError(msg.getData().getInt("error_code"), errorCode, "");
                }
                stopBufferPolling();
                break;
            case 10002:
                // Running onAttach on completion clears paused and stops polling before the
                // controller is told.
                onAttach();
                if (null != callback) {
                    callback.onCompletion();
                }
                break;
            case 10003:
                if (null != callback) {
                    callback.onPrepared(seekPosition);
                }
                break;
            case 20001:
                if (bufferHelper != null) {
                    bufferHelper.reset();
                }
                if (null != callback) {
                    callback.onRenderedFirstFrame();
                }
                break;
            case 10007:
            case 10008:
                break;
            default:
                break;
        }
    }

    @Override
    public boolean seekTo(int positon) {
        if (corePlayer == null) {
            return false;
        }
        if (bufferHelper != null) {
            // The tracker is told a seek started even when the seek itself is deferred below.
            bufferHelper.seekToStart();
        }
        seekPosition = positon;
        // Don't seek while a pause is still pending
        if (paused) {
            // Example: pause(), then seekTo(30000) before the pause event arrives, returns false
            // and stores 30000. Processing the pause event clears paused and calls seekTo(30000)
            // again, and that call reaches the core player.
            pendingSeek = true;
            return false;
        }
        return corePlayer.seekTo(positon);
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        if (corePlayer != null) {
            corePlayer.setHeaders(headers);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (corePlayer != null) {
            corePlayer.setLayoutParams(params);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void setSpeed(float speed) {
        if (corePlayer != null) {
            corePlayer.setSpeed(speed);
        }
    }

    @Override
    public void replay() {
        if (corePlayer != null) {
            corePlayer.replay();
        }
    }

    @Override
    public void setMuted(boolean on) {
        if (corePlayer != null) {
            corePlayer.setMuted(on);
        }
    }

    @Override
    public void setAutoPlay(boolean on) {
        if (corePlayer != null) {
            corePlayer.setAutoPlay(on);
        }
    }

    @Override
    public void setMaskColor(int mode) {
        if (corePlayer != null) {
            corePlayer.setMode(mode);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp, int percent) {
        // Called by the ProgressTracker; the percentage is forwarded to the controller as
        // buffering progress.
        Logger.log("BufferedProgressHandler", "onBufferingUpdate percent=" + percent);
        if (null != callback) {
            callback.onBufferingUpdate(percent);
        }
    }

    @Override
    public boolean isInPlaybackState() {
        return corePlayer != null && corePlayer.isInPlaybackState();
    }

    @Override
    public int getSurfaceType() {
        return 0;
    }

    /**
     * Buffering start is reported and the tracker restarted from 0 as soon as sources are set,
     * without waiting for an event from the core player.
     */
    @Override
    public void setDataSources(String[] urls) {
        if (corePlayer != null) {
            corePlayer.setDataSources(urls);
        }
        if (null != callback) {
            callback.onMediaInfoBufferingStart();
        }
        if (bufferHelper != null) {
            bufferHelper.onBufferingStart(0);
        }
    }

    /**
     * pause() runs before released is set, so the core player receives it, but its later pause
     * event is dropped by processMessage. Clearing callback means nothing reaches the controller
     * afterwards.
     */
    @Override
    public void release() {
        if (bufferHelper != null) {
            bufferHelper.reset();
        }
        stopBufferPolling();
        pause();
        if (null != corePlayer) {
            corePlayer.release();
        }
        pendingSeek = false;
        released = true;
        callback = null;
    }

    @Override
    public void setVideoLayout(int channel, float maxValue) {
        if (corePlayer != null) {
            corePlayer.setVideoLayout(channel, maxValue);
        }
    }

    @Override
    public void start() {
        if (null != corePlayer) {
            corePlayer.start();
        }
    }

    @Override
    public void requestViewFocus() {
        if (corePlayer != null) {
            corePlayer.requestViewFocus();
        }
    }

    @Override
    public void pause() {
        // The !paused test turns repeated calls into one request, and any earlier deferred seek is
        // discarded.
        if (corePlayer != null && !paused) {
            paused = true;
            pendingSeek = false;
            corePlayer.pause();
        }
    }

    @Override
    public Bitmap getSnapshot() {
        return corePlayer != null ? corePlayer.getSnapshot() : null;
    }

    /**
     * The page prepares the video itself once its sources are set.
     */
    @Override
    public void prepare() {
    }

    @Override
    public int getPlayState() {
        // Returned unchanged when no core player exists.
        return corePlayer != null ? corePlayer.getPlayState() : 2001;
    }

    @Override
    public int getDuration() {
        return corePlayer != null ? corePlayer.getDuration() : 0;
    }

    @Override
    public int getLoadingPercentage() {
        // Comes from the ProgressTracker, unlike getBufferPercentage, which asks the core player.
        return bufferHelper != null ? bufferHelper.getProgress() : 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return corePlayer != null ? corePlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return corePlayer != null && corePlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return corePlayer != null ? corePlayer.getBufferPercentage() : 0;
    }

    @Override
    public void onAttach() {
        if (corePlayer != null) {
            corePlayer.onAttach();
        }

        stopBufferPolling();
        // With paused cleared, a pause event processed afterwards counts as unrequested and leads
        // to start().
        paused = false;

        if (corePlayer != null) {
            corePlayer.onAttach();
        }
    }
}
