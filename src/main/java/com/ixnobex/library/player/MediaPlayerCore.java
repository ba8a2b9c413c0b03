/*
 * Hosts one playback engine at a time inside a FrameLayout and connects it to a state manager, an
 * optional controller UI and an outside PlayerListener. createPlayer builds either a HandlerPlayer
 * or a VideoPlayer, puts its view at child index 0 and builds a fresh StateManager. Control calls
 * such as play, pause, stop, start and rePlay mostly send numeric state codes to that
 * StateManager, while the set*State methods drive the player and controller directly. Engine
 * callbacks update the state manager and controller, then go on to the listener. A WeakHandler
 * runs the delayed mask-colour and caption steps, and destroy tears all of this down.
 */
package com.ixnobex.library.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player2.PlayerController;
import app.player2.PlayerListener;
import player.controller.ControllerManager;
import player.format.FormatInfo;
import player.format.PlayerStats;
import app.video.player.VideoPlayer;
import video.player.lib.core.state.StateManager;
import com.media.kit.player.subtitle.TimedTextSource;
import video.player.lib.core.media.VideoSurface;
import video.layout.RenderView;
import video.player.lib.core.util.ContextHolder;
import app.util.Logger;
import app.video.util.PlayerUtils;
import app.player.wrapper.YouTubePlayer;
import app.player.wrapper.HandlerPlayer;

import com.ixnobex.library.encrypt.EncryptIndex;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Before the first createPlayer call, player and stateManager are null, so most calls do nothing
 * and getters return defaults such as 0, -1 or null.
 */
public class MediaPlayerCore extends FrameLayout implements PlayerController, VideoSurface {
    public static final String TAG = "QT_" + MediaPlayerCore.class.getSimpleName();
    /**
     * Always the application context, set in init. destroy sets it to null, and createPlayer
     * passes this field to each new engine.
     */
    public Context context;
    /**
     * Created lazily by createPlayer and set back to null by releaseController, so every
     * controller call here checks for null first.
     */
    public ControllerManager controllerManager;
    public TimedTextSource closedCaptions;
    public IPlayer player = null;
    /**
     * Stored by setMediaUrl and read only when playVideo hands the sources to the player.
     */
    public String[] urls;
    public WeakHandler messageHandler;
    /**
     * Replaced by a new instance on every createPlayer call, which discards any state the earlier
     * instance held.
     */
    public StateManager stateManager;
    public PlayerListener listener;

    /**
     * Holds the core only through a WeakReference, so queued messages do not keep a discarded view
     * alive.
     */
    public static class WeakHandler extends Handler {
        public WeakReference<MediaPlayerCore> coreRef;

        public WeakHandler(MediaPlayerCore mediaPlayerCore) {
            this.coreRef = new WeakReference<>(mediaPlayerCore);
        }

        /**
         * Message 8 applies mask colour -16777216, the same value createPlayer gives a new
         * VideoPlayer. Message 9 first drops any pending 8, then sets the mask to 0. Message 16
         * attaches the closed-caption source only if playback is running, a controller exists and
         * captions are set. Any other code is ignored.
         */
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            MediaPlayerCore mediaPlayer = this.coreRef.get();
            // The view may already have been collected while a delayed message was still queued.
            // In that case the message is dropped.
            if (mediaPlayer == null) {
                return;
            }
            int what = msg.what;
            if (what != 8) {
                if (what != 9) {
                    if (what == 16 && mediaPlayer.isPlaying() && mediaPlayer.getControllerView() != null && mediaPlayer.closedCaptions != null) {
                        mediaPlayer.getControllerView().addTimedTextSource(mediaPlayer.closedCaptions);
                        return;
                    }
                    return;
                }
                // Cancelling pending 8 messages here means a stop() whose message has not yet run
                // cannot reapply the mask after playback resumes.
                removeMessages(8);
                if (MediaPlayerCore.getPlayer(mediaPlayer) != null) {
                    MediaPlayerCore.getPlayer(mediaPlayer).setMaskColor(0);
                    return;
                }
                return;
            }
            if (MediaPlayerCore.getPlayer(mediaPlayer) != null) {
                MediaPlayerCore.getPlayer(mediaPlayer).setMaskColor(-16777216);
            }
        }
    }

    public MediaPlayerCore(Context context) {
        // The super constructor and init both use the application context rather than the caller's
        // context, so the view never holds the caller's context.
        super(context.getApplicationContext());
        init(context);
    }

    public MediaPlayerCore(Context context, AttributeSet attributeSet) {
        super(context.getApplicationContext(), attributeSet);
        init(context);
    }

    /**
     * Also publishes the application context through ContextHolder and creates the message handler
     * before any player exists.
     */
    public final void init(Context context) {
        this.context = context.getApplicationContext();
        ContextHolder.setContext(this.context);
        this.messageHandler = new WeakHandler(this);
        setBackgroundColor(this.context.getResources().getColor(android.R.color.black));
    }

    /**
     * Static accessor that WeakHandler uses to reach the current engine. It may return null after
     * closePlayer.
     */
    public static IPlayer getPlayer(MediaPlayerCore mediaPlayer) {
        return mediaPlayer.player;
    }

    /**
     * Null whenever no controller manager exists, which is the case for surface type -1 unless
     * createPlayer was forced with forceController.
     */
    public player.controller.PlayerController getControllerView() {
        ControllerManager controllerManager = this.controllerManager;
        if (controllerManager != null) {
            return controllerManager.getController();
        }
        return null;
    }

    /**
     * State 3 is set only when the state manager is not already in it, which avoids a repeated
     * setState call on each webview play event.
     */
    @Override
    public void onWebViewPlaying() {
        Logger.debug(TAG, "onWebViewPlaying");
        if (getControllerView() != null) {
            getControllerView().playingState();
        }
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onPlayerPlay();
        }
        StateManager stateManager = this.stateManager;
        if (stateManager != null && stateManager.getState() != 3) {
            this.stateManager.setState(3);
        }
    }

    @Override
    public void onWebViewPause() {
        Logger.debug(TAG, "onWebViewPause");
        if (getControllerView() != null) {
            getControllerView().pauseState();
        }
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onPlayerPause();
        }
    }

    /**
     * Does nothing without a player. Otherwise it sizes this container to exactly width by height
     * and centres the engine's view in it at the same size.
     */
    public void setVideoAreaSize(int width, int height) {
        FrameLayout.LayoutParams layoutParams;
        Logger.debug(TAG, "setVideoAreaSize w=" + width + " h=" + height);
        if (this.player == null) {
            return;
        }
        setLayoutParams(new FrameLayout.LayoutParams(width, height));
        layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = width;
        layoutParams.height = height;
        this.player.setLayoutParams(layoutParams);
    }

    public void addControllerView(player.controller.PlayerController controllerView) {
        Logger.debug(TAG, "addControllerView");
        ControllerManager controllerManager = this.controllerManager;
        if (controllerManager != null) {
            controllerManager.setController(controllerView);
        }
    }

    /**
     * Passes forceController as false, so surface type -1 gets no controller manager.
     */
    public void createPlayer(int type, int surfaceType) {
        createPlayer(type, surfaceType, false);
    }

    /**
     * Teardown order: the controller is detached and destroyed first, then state 12291 is sent
     * before closePlayer, and 4097 plus buffering=false after it. Then every queued handler
     * message is removed, so no mask or caption step runs on a dead view, and finally the children
     * are removed and context is set to null.
     */
    public void destroy() {
        Logger.debug(TAG, "destroy");
        removeControllerView();
        releaseController();
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.sendState(12291);
        }
        closePlayer();
        StateManager stateManager2 = this.stateManager;
        if (stateManager2 != null) {
            stateManager2.sendState(4097);
            this.stateManager.setBuffering(false);
        }
        WeakHandler weakHandler = this.messageHandler;
        if (weakHandler != null) {
            weakHandler.removeCallbacksAndMessages(null);
        }
        // A failure while removing children is only logged, so the remaining teardown still
        // finishes.
        try {
            removeAllViews();
        } catch (Exception e) {
            Logger.error(TAG, "removeAllViews error=" + e.toString());
        }
        this.context = null;
    }

    public FormatInfo getAudioFormat() {
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            return iPlayer.getAudioFormat();
        }
        return null;
    }

    /**
     * Returns the VideoPlayer's play URL, or an empty string when there is no player or it is a
     * HandlerPlayer.
     */
    public String getBrand() {
        IPlayer iPlayer;
        return (this.player == null || (iPlayer = this.player) == null || !(iPlayer instanceof VideoPlayer)) ? "" : ((VideoPlayer) iPlayer).getPlayUrl();
    }

    public int getBufferPercentage() {
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            return iPlayer.getBufferPercentage();
        }
        return 0;
    }

    public TimedTextSource getCC() {
        Logger.debug(TAG, "getCC");
        return this.closedCaptions;
    }

    /**
     * Returns -1 when no StateManager has been created yet.
     */
    @Override
    public int getCurrState() {
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            return stateManager.getState();
        }
        return -1;
    }

    public Bitmap getCurrentFrame() {
        Logger.debug(TAG, "getCurrentFrame");
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            return iPlayer.getSnapshot();
        }
        return null;
    }

    public int getCurrentPosition() {
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            return iPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            return iPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Only a VideoPlayer exposes a track format. Any other engine, or no engine, gives null.
     */
    public Object getFormat() {
        IPlayer iPlayer;
        if (this.player != null && (iPlayer = this.player) != null && (iPlayer instanceof VideoPlayer)) {
            return ((VideoPlayer) iPlayer).getTrackFormat();
        }
        return null;
    }

    public int getLoadingPercentage() {
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            return iPlayer.getLoadingPercentage();
        }
        return 0;
    }

    public String[] getMediaUrl() {
        Logger.debug(TAG, "getMediaUrl mMediaUrl=" + this.urls);
        return this.urls;
    }

    /**
     * Reports the engine's getPlayState value, which other methods compare with 2001, or -1 when
     * there is no engine.
     */
    public int getPlayerType() {
        Logger.debug(TAG, "getPlayerType");
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            return iPlayer.getPlayState();
        }
        return -1;
    }

    public int getPrevState() {
        Logger.debug(TAG, "getPrevState");
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            return stateManager.getPrevState();
        }
        return -1;
    }

    public int getSurfaceType() {
        Logger.debug(TAG, "getSurfaceType");
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            return iPlayer.getSurfaceType();
        }
        return -1;
    }

    public FormatInfo getVideoFormat() {
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            return iPlayer.getVideoFormat();
        }
        return null;
    }

    public PlayerStats getMediaStats() {
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            return iPlayer.getMediaStats();
        }
        return null;
    }

    public int getVideoHeight() {
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            return iPlayer.getVideoHeight();
        }
        return 0;
    }

    /**
     * Falls back to 1 when the engine is missing or is not a VideoPlayer.
     */
    public int getVideoMode() {
        IPlayer iPlayer;
        if (this.player == null || (iPlayer = this.player) == null || !(iPlayer instanceof VideoPlayer)) {
            return 1;
        }
        return ((VideoPlayer) iPlayer).getRenderMode();
    }

    public int getVideoWidth() {
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            return iPlayer.getVideoWidth();
        }
        return 0;
    }

    public boolean isPlaying() {
        IPlayer iPlayer = this.player;
        return iPlayer != null && iPlayer.isPlaying();
    }

    public boolean isReady() {
        IPlayer iPlayer = this.player;
        return iPlayer != null && iPlayer.isInPlaybackState();
    }

    @Override
    public boolean isApolloInstall() {
        Logger.debug(TAG, "isApolloInstall");
        PlayerListener playerListener = this.listener;
        return playerListener != null && playerListener.isApolloInstall();
    }

    @Override
    public boolean isVid() {
        Logger.debug(TAG, "isVid");
        PlayerListener playerListener = this.listener;
        return playerListener != null && playerListener.isVid();
    }

    /**
     * True only while the current engine is a HandlerPlayer, meaning createPlayer was last called
     * with a type of 2000 or more.
     */
    public boolean isWebViewPlay() {
        Logger.debug(TAG, "isWebViewPlay");
        return this.player instanceof HandlerPlayer;
    }

    /**
     * Only sends state code 12291 to the StateManager. It does not touch the engine directly.
     */
    public void pause() {
        Logger.debug(TAG, "pause");
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.sendState(12291);
        }
    }

    /**
     * Restart sequence: send 12291, reset the engine, reset the VideoPlayer holder size, seek to
     * msec, send 4097, reset the controller, then startPlay sends 12289. For example, play(5000)
     * resets and then seeks the engine to 5000 ms before playback is requested again.
     */
    public void play(int msec) {
        Logger.debug(TAG, "play msec=" + msec);
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.sendState(12291);
        }
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            iPlayer.reset();
            IPlayer iPlayer2 = this.player;
            if (iPlayer2 instanceof VideoPlayer) {
                ((VideoPlayer) iPlayer2).resetHolderSize();
            }
            this.player.seekTo(msec);
        }
        StateManager stateManager2 = this.stateManager;
        if (stateManager2 != null) {
            stateManager2.sendState(4097);
        }
        if (getControllerView() != null) {
            getControllerView().reset();
        }
        startPlay();
    }

    /**
     * Needs both a non-empty URL array and an engine. If either is missing, nothing is prepared
     * and state 8193 is sent instead.
     */
    public final void playVideo() {
        Logger.debug(TAG, "playVideo url = " + (this.urls != null && this.urls.length != 0 ? this.urls[0] : null));
        String[] urls = this.urls;
        if (urls != null && urls.length != 0) {
            IPlayer iPlayer = this.player;
            if (iPlayer != null) {
                // The whole array goes to the engine, but the log line above shows only the first
                // entry.
                iPlayer.setDataSources(urls);
                this.player.prepare();
                return;
            }
        }
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.sendState(8193);
        }
    }

    /**
     * Only sends state code 12294. The engine-side replay work is in setRePlayState.
     */
    public void rePlay() {
        Logger.debug(TAG, "rePlay");
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.sendState(12294);
        }
    }

    public void removeControllerView() {
        Logger.debug(TAG, "removeControllerView");
        ControllerManager controllerManager = this.controllerManager;
        if (controllerManager != null) {
            controllerManager.removeController();
        }
    }

    /**
     * The listener gets the target and the pre-seek position only while playing. It is called
     * before the engine seeks, so getCurrentPosition still reports the old position, for example
     * onSeekTo(30000, 12000).
     */
    public void seekTo(int msec) {
        Logger.debug(TAG, "seekTo msec=" + msec);
        if (this.listener != null && isPlaying()) {
            this.listener.onSeekTo(msec, getCurrentPosition());
        }
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            iPlayer.seekTo(msec);
        }
    }

    public void setCompleteState() {
        Logger.debug(TAG, "setCompleteState");
        if (getControllerView() != null) {
            getControllerView().completeState();
        }
    }

    @Override
    public void onIndexReady(EncryptIndex encryptIndex) {
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onIndexReady(encryptIndex);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (getControllerView() != null) {
            getControllerView().onBufferingUpdate(percent);
        }
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onCompletion() {
        Logger.debug(TAG, "onCompletion");
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.sendState(4101);
        }
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onCompletion();
        }
    }

    /**
     * Always returns true, whether or not a listener is set, after sending state 4100.
     */
    @Override
    public boolean onError(int what, int extra, String extraDescription) {
        Logger.debug(TAG, "onError");
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.sendState(4100);
        }
        PlayerListener playerListener = this.listener;
        if (playerListener == null) {
            return true;
        }
        playerListener.onError(what, extra, extraDescription);
        return true;
    }

    @Override
    public void onMediaInfoBufferingEnd() {
        Logger.debug(TAG, "onMediaInfoBufferingEnd");
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.setBuffering(false);
        }
        if (getControllerView() != null) {
            getControllerView().onMediaInfoBufferingEnd();
        }
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onMediaInfoBufferingEnd();
        }
    }

    @Override
    public void onMediaInfoBufferingStart() {
        Logger.debug(TAG, "onMediaInfoBufferingStart");
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.setBuffering(true);
        }
        if (getControllerView() != null) {
            getControllerView().onMediaInfoBufferingStart();
        }
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onMediaInfoBufferingStart();
        }
    }

    /**
     * Sends 4099 before the listener hears onPrepared, so the listener sees the prepared state
     * already recorded.
     */
    @Override
    public void onPrepared(int duration) {
        Logger.debug(TAG, "onPrepared");
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.sendState(4099);
        }
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onPrepared(duration);
            // Players that do not report their first frame get it announced on prepare
            if (!PlayerUtils.needsTextureRelease(getPlayerType())) {
                this.listener.onRenderedFirstFrame();
            }
        }
        // Removing pending 16 messages first keeps at most one caption-attach request queued when
        // onPrepared fires more than once.
        WeakHandler weakHandler = this.messageHandler;
        if (weakHandler != null) {
            weakHandler.removeMessages(16);
            this.messageHandler.sendEmptyMessage(16);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        Logger.debug(TAG, "onVideoRenderedFirstFrame");
        if (getControllerView() != null) {
            getControllerView().renderedFirstFrame();
        }
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onRenderedFirstFrame();
        }
    }

    @Override
    public void onSeekComplete() {
        Logger.debug(TAG, "onSeekComplete");
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onSeekComplete();
        }
    }

    @Override
    public void onSurfaceChanged() {
        Logger.debug(TAG, "onSurfaceChanged");
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onSurfaceChanged();
        }
    }

    @Override
    public void onVM3U8Info(int position, int total) {
        Logger.debug(TAG, "onVM3U8Info");
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onVM3U8Info(position, total);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        Logger.info(TAG, "onVideoSizeChanged width=" + width + " height=" + height);
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onVideoSizeChanged(width, height);
        }
    }

    public void setInitState() {
        Logger.debug(TAG, "setInitState");
        if (getControllerView() != null) {
            getControllerView().initState();
        }
    }

    /**
     * The engine is always paused. The controller and listener are told only when the play state
     * is not 2001.
     */
    public void setPauseState() {
        Logger.debug(TAG, "setPauseState");
        if (this.player == null) {
            return;
        }
        this.player.pause();
        if (this.player.getPlayState() != 2001) {
            if (getControllerView() != null) {
                getControllerView().pauseState();
            }
            PlayerListener playerListener = this.listener;
            if (playerListener != null) {
                playerListener.onPlayerPause();
            }
        }
    }

    public void setPlayErrState() {
        Logger.debug(TAG, "setPlayErrState");
        if (getControllerView() != null) {
            getControllerView().playErrorState();
        }
    }

    /**
     * Starts the engine, then schedules message 9 for 100 ms later to clear the mask and cancel
     * any queued mask message from stop(). Earlier 9s are removed, so quick repeated calls leave a
     * single pending 9.
     */
    public void setPlayState() {
        Logger.debug(TAG, "setPlayState");
        if (this.player == null) {
            return;
        }
        this.player.start();
        WeakHandler weakHandler = this.messageHandler;
        if (weakHandler != null) {
            weakHandler.removeMessages(9);
            this.messageHandler.sendEmptyMessageDelayed(9, 100L);
        }
        // As in setPauseState, play state 2001 skips the controller and listener updates.
        if (this.player.getPlayState() != 2001) {
            if (getControllerView() != null) {
                getControllerView().playingState();
            }
            PlayerListener playerListener = this.listener;
            if (playerListener != null) {
                playerListener.onPlayerPlay();
            }
        }
    }

    public void setHttpHeaders(Map<String, String> map) {
        Logger.debug(TAG, "setHttpHeaders headers=" + map);
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            iPlayer.setHeaders(map);
        }
    }

    public void setLooping(boolean looping) {
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            iPlayer.setAutoPlay(looping);
        }
    }

    public void setMediaPlayerCallback(PlayerListener playerListener) {
        Logger.debug(TAG, "setMediaPlayerCallback");
        this.listener = playerListener;
    }

    public void setMediaUrl(String[] urls) {
        Logger.debug(TAG, "setMediaUrl urls=" + urls);
        this.urls = urls;
    }

    public void setMute(boolean mute) {
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            iPlayer.setMuted(mute);
        }
    }

    public void setPlaySpeed(float speed) {
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            iPlayer.setSpeed(speed);
        }
    }

    public void setPureAudioMode(boolean enabled) {
        IPlayer iPlayer;
        if (this.player != null && (iPlayer = this.player) != null && (iPlayer instanceof VideoPlayer)) {
            ((VideoPlayer) iPlayer).setMirror(enabled);
        }
    }

    public void setPreparedState() {
        Logger.debug(TAG, "setPreparedState");
        if (getControllerView() != null) {
            getControllerView().preparedStatus();
        }
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.sendState(4098);
        }
    }

    public void setPreparingState() {
        Logger.debug(TAG, "setPreparingState");
        if (getControllerView() != null) {
            getControllerView().prepareState();
        }
        playVideo();
    }

    /**
     * Play state 2001 only calls replay. Any other state also seeks to 0 and starts the engine.
     * Both branches schedule mask message 9 after 100 ms and notify the listener, and the
     * controller always gets replayState at the end.
     */
    public void setRePlayState() {
        Logger.debug(TAG, "setRePlayState");
        if (this.player.getPlayState() != 2001) {
            IPlayer iPlayer = this.player;
            if (iPlayer != null) {
                iPlayer.replay();
                this.player.seekTo(0);
            }
            IPlayer iPlayer2 = this.player;
            if (iPlayer2 != null) {
                iPlayer2.start();
            }
            WeakHandler weakHandler = this.messageHandler;
            if (weakHandler != null) {
                weakHandler.removeMessages(9);
                this.messageHandler.sendEmptyMessageDelayed(9, 100L);
            }
            PlayerListener playerListener = this.listener;
            if (playerListener != null) {
                playerListener.onPlayerPlay();
            }
        } else {
            IPlayer iPlayer = this.player;
            if (iPlayer != null) {
                iPlayer.replay();
            }
            WeakHandler weakHandler = this.messageHandler;
            if (weakHandler != null) {
                weakHandler.removeMessages(9);
                this.messageHandler.sendEmptyMessageDelayed(9, 100L);
            }
            PlayerListener playerListener = this.listener;
            if (playerListener != null) {
                playerListener.onPlayerPlay();
            }
        }
        if (getControllerView() != null) {
            getControllerView().replayState();
        }
    }

    @Override
    public void onTimeUpdate(int percent) {
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onTimeUpdate(percent);
        }
    }

    /**
     * The controller's first-frame signal is raised here only for audio with no video format, on a
     * surface type other than -1, with a controller present. The listener is then notified through
     * onStop.
     */
    @Override
    public void onAudioRenderedFirstFrame() {
        Logger.debug(TAG, "onAudioRenderedFirstFrame");
        IPlayer iPlayer = this.player;
        if (iPlayer != null && iPlayer.getVideoFormat() == null && getSurfaceType() != -1 && getControllerView() != null) {
            getControllerView().renderedFirstFrame();
        }
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onStop();
        }
    }

    /**
     * Forwarded to the listener under the name onMessage with the same two arguments.
     */
    @Override
    public void onTransferStart(boolean isNetwork, String scheme) {
        Logger.debug(TAG, "onTransferStart isNetwork=" + isNetwork + " scheme=" + scheme);
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onMessage(isNetwork, scheme);
        }
    }

    /**
     * Forwarded to the listener as onInfoChanged.
     */
    @Override
    public void onTracksChanged(boolean isNetwork, PlayerStats playerStats) {
        Logger.debug(TAG, "onTracksChanged");
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onInfoChanged(isNetwork, playerStats);
        }
    }

    @Override
    public void onPositionChanged(long position) {
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onPositionChanged(position);
        }
    }

    public void setVideoLayout(int mode, float zoom) {
        Logger.debug(TAG, "setVideoLayout mode=" + mode + "  zoomProcess = " + zoom);
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            iPlayer.setVideoLayout(mode, zoom);
        }
    }

    /**
     * Sends 12290, which differs from the 12289 sent by startPlay.
     */
    public void start() {
        Logger.debug(TAG, "start");
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.sendState(12290);
        }
    }

    public final void startPlay() {
        Logger.debug(TAG, "startPlay");
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.sendState(12289);
        }
    }

    /**
     * Sends 12291, then posts mask message 8 with zero delay. A setPlayState within the next
     * handler pass can still cancel it through message 9.
     */
    public void stop() {
        Logger.debug(TAG, "stop");
        StateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.sendState(12291);
        }
        WeakHandler weakHandler = this.messageHandler;
        if (weakHandler != null) {
            weakHandler.sendEmptyMessageDelayed(8, 0L);
        }
    }

    /**
     * The engine is stopped before its view is removed and released only afterwards. player is
     * null when this returns, so later calls fall back to defaults until createPlayer runs.
     */
    public void closePlayer() {
        Logger.debug(TAG, "closePlayer");
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            iPlayer.stop();
        }
        // Only a RenderView at index 0 is removed, because createPlayer always inserts the engine
        // view at that index.
        if (getChildAt(0) instanceof RenderView) {
            removeViewAt(0);
        }
        IPlayer iPlayer2 = this.player;
        if (iPlayer2 != null) {
            iPlayer2.release();
        }
        this.player = null;
    }

    /**
     * Type 2000 and above gets a HandlerPlayer; anything lower gets a VideoPlayer of that type
     * with that surfaceType. Only a previous HandlerPlayer is destroyed here.
     */
    public void createPlayer(int type, int surfaceType, boolean forceController) {
        Logger.debug(TAG, "create playerType=" + type + " surfaceType=" + surfaceType);
        // A VideoPlayer left from a previous call is neither released nor removed from the
        // children here.
        if (this.player instanceof HandlerPlayer) {
            this.player.release();
        }
        // Types below 2000, including negative values, take the VideoPlayer branch.
        if (type >= 2000) {
            HandlerPlayer handlerPlayer = new HandlerPlayer(this.context);
            YouTubePlayer wrapper = handlerPlayer.createPlayer(this);
            if (wrapper != null) {
                View view = wrapper.getView();
                if (view != null) {
                    // Android will not add a view that still has a parent, so the view is detached
                    // from any earlier parent first.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    // Index 0 places the engine view below any children added later, such as
                    // controller views.
                    addView(view, 0);
                }
            }
            this.player = handlerPlayer;
        } else {
            VideoPlayer videoPlayer = new VideoPlayer(this.context);
            // The callback is registered before initVideoView, so events raised during setup
            // already reach this core.
            videoPlayer.setPlayerCallback(this);
            videoPlayer.initVideoView(type, surfaceType);
            videoPlayer.setMaskColor(-16777216);
            View surfaceView = videoPlayer.getSurfaceView();
            if (surfaceView != null) {
                addView(surfaceView, 0);
            }
            this.player = videoPlayer;
        }
        // A controller manager is created only for a real surface type (not -1) or when forceController is
        // set. An existing manager is kept across calls.
        if (surfaceType != -1 || forceController) {
            if (this.controllerManager == null) {
                this.controllerManager = new ControllerManager(this);
            }
        }
        // The new StateManager starts from state 4097, the same code destroy sends after closing
        // the player.
        this.stateManager = new StateManager(this);
        this.stateManager.sendState(4097);
    }

    /**
     * Sets the field to null after destroying the manager, so the next createPlayer with a real
     * surface type or forceController builds a new one.
     */
    public void releaseController() {
        ControllerManager controllerManager = this.controllerManager;
        if (controllerManager != null) {
            controllerManager.destroy();
            this.controllerManager = null;
        }
    }
}
