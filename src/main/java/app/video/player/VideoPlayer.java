/*
 * Plays video through a MediaPlayer that PlayerFactory builds, shows it on a RenderView from
 * VideoLayout, and passes player events on to a PlayerController. initVideoView sets up the render
 * view, the main-thread handler and the factory. setDataSources then parses the sources and calls
 * openVideo, which creates the player, registers the listeners, sets the source and binds the
 * display on the main thread. The prepared, videoSizeReady and audioFormatReady flags, together
 * with the controller's state, decide whether a control call reaches the player. A seek that is
 * refused is kept in seekWhenPrepared, and the prepare and format callbacks replay it later.
 */
package app.video.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Format;
import com.ixnobex.library.encrypt.EncryptIndex;

import java.io.File;
import java.util.Map;

import app.player.apollo.ApolloVideoPlayer;
import app.player.exo.ExoVideoPlayer;
import app.player2.PlayerController;
import app.util.Logger;
import app.video.util.PlayerUtils;
import player.format.FormatInfo;
import player.format.PlayerStats;
import video.layout.RenderView;
import video.layout.VideoLayout;

/**
 * Passes itself to PlayerFactory as its install checker and to VideoLayout as the player that the
 * render layout drives.
 */
public class VideoPlayer extends BasePlayer implements PlayerFactory.InstallChecker, video.layout.VideoPlayer {
    public String tag;

    /**
     * Created together with renderView by createRenderView, which only runs when surfaceType is
     * not -1; release clears both.
     */
    public VideoLayout renderFactory;
    public RenderView renderView;
    public PlayerFactory playerFactory;
    public PlayerController playerCallback;
    /**
     * Zero means no seek is pending, and every reader checks for a non-zero value, so a refused
     * seekTo(0) leaves nothing to replay.
     */
    public int seekWhenPrepared;// recording the seek position while preparing
    /**
     * Set by PreparedListener.onPrepared or replay and cleared by openVideo and release; most
     * player queries return 0, false or null while it is false.
     */
    public boolean prepared;
    /**
     * Once openVideo has cleared these two flags, seekTo on type TYPE_EXO waits for videoSizeReady
     * when there is a surface and for audioFormatReady when there is not.
     */
    public boolean videoSizeReady;
    public boolean audioFormatReady;
    /**
     * Zero means the size is not known yet; onVideoInputFormatChanged relayouts only in that case.
     */
    public int videoWidth, videoHeight;
    /**
     * Filled by setDataSources; openVideo does nothing while it is null or empty, and getSnapshot
     * reads only the first entry.
     */
    public Uri[] videoUris;
    public Map<String, String> headers;
    /**
     * -1 means no surface: openVideo then skips the surface-ready check, and seekTo gates type
     * TYPE_EXO on the audio format.
     */
    public int assignSurfaceType;
    /**
     * Replaced on each full openVideo and set to null by releasePlayer, so every caller checks it
     * for null first.
     */
    public MediaPlayer mediaPlayer = null;
    public int duration;
    public boolean firstFrameRendered = false;
    public boolean audioFrameRendered = false;
    /**
     * Created in initVideoView; setDisplay and onSurfaceChanged post to it, so initVideoView has
     * to run before either of them.
     */
    public Handler mainHandler;
    /**
     * The listener from the latest openVideo; seekTo updates its pending seek so that onPrepared
     * reports the newest position.
     */
    public PreparedListener prepareListener;

    /**
     * Keeps the application context, so the player holds no reference to the caller's context.
     */
    public VideoPlayer(Context context) {
        super(context.getApplicationContext());
        tag = "QT_" + VideoPlayer.class.getSimpleName();
    }

    /**
     * Creates the render view before the factory and calls renderView.create only after the
     * factory has its type. With surfaceType -1 no render objects exist, so getSurfaceType returns
     * -1 and getRenderMode returns 1.
     */
    public void initVideoView(int coreType, int surfaceType) {
        this.assignSurfaceType = surfaceType;
        if (surfaceType != -1) {
            createRenderView(surfaceType);
        }
        mainHandler = new Handler(Looper.getMainLooper());

        videoWidth = videoHeight = 0;

        playerFactory = new PlayerFactory(context, this);
        playerFactory.assignPlayerType(coreType);
        if (renderView != null) {
            renderView.create();
        }

        Logger.log(tag, "initVideoView assignCoreType=" + coreType + " assignSurfaceType=" + surfaceType + " playerType=" + getPlayState() + " surfaceType=" + getSurfaceType());
    }

    public final void createRenderView(int surfaceType) {
        renderFactory = new VideoLayout(context);
        renderFactory.attachPlayer(this);
        renderView = renderFactory.createSurface(surfaceType);
    }

    /**
     * Returns the Exo player's getUserAgent value, and an empty string for other players or when
     * there is no player.
     */
    public String getPlayUrl() {
        if (mediaPlayer != null && mediaPlayer instanceof ExoVideoPlayer) {
            return ((ExoVideoPlayer) mediaPlayer).getUserAgent();
        }

        return "";
    }

    public Format getTrackFormat() {
        if (mediaPlayer != null && mediaPlayer instanceof ExoVideoPlayer) {
            return ((ExoVideoPlayer) mediaPlayer).getTrackFormat();
        }

        return null;
    }

    @Override
    public int getSurfaceType() {
        return renderFactory != null ? renderFactory.getSurfaceType() : -1;
    }

    public View getSurfaceView() {
        return renderView != null ? renderView.getSurfaceView() : null;
    }

    @Override
    public boolean isApolloInstall() {
        return playerCallback != null && playerCallback.isApolloInstall();
    }

    /**
     * Returns the factory's player type, not a playback state; it is -1 before initVideoView.
     */
    @Override
    public int getPlayState() {
        return playerFactory != null ? playerFactory.getPlayerType() : -1;
    }

    public void setPlayerCallback(PlayerController controller) {
        playerCallback = controller;
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public int getRenderMode() {
        return renderFactory != null ? renderFactory.getVideoMode() : 1;
    }

    /**
     * An exception from the player is logged and reported as not playing.
     */
    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null && prepared && isInPlaybackState()) {
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean isInPlaybackState() {
        // Without a controller or a player nothing counts as playable, so every gate that uses
        // this check fails.
        if (playerCallback == null || mediaPlayer == null) {
            return false;
        }
        int currState = playerCallback.getCurrState();
        // Controller states 0, 1 and 6 are excluded; every other value allows control calls.
        return currState != 0 && currState != 1 && currState != 6;
    }

    @Override
    public int getDuration() {
        // For TYPE_EXO the controller state is not consulted and the call sits outside the try
        // block. Other types also need isInPlaybackState, and their exceptions become 0.
        if (mediaPlayer != null && prepared && getPlayState() == PlayerUtils.TYPE_EXO) {
            return mediaPlayer.getDuration();
        } else if (mediaPlayer != null && prepared && isInPlaybackState()) {
            try {
                return mediaPlayer.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public int getBufferPercentage() {
        // No try block here, so an exception from the player reaches the caller.
        return mediaPlayer != null && prepared && isInPlaybackState() ? mediaPlayer.getBufferedPercentage() : 0;
    }

    /**
     * Stores its result in the duration field. Every call reads the current position from the
     * player; openVideo or a not-ready call resets the stored value.
     */
    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null && prepared && getPlayState() == PlayerUtils.TYPE_EXO) {
            return (duration = mediaPlayer.getCurrentPosition());
        } else if (mediaPlayer != null && prepared && isInPlaybackState()) {
            try {
                return (duration = mediaPlayer.getCurrentPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: before prepare, or after a player exception, this returns -1 and leaves
        // duration at -1.
        return (duration = -1);
    }

    @Override
    public int getVideoWidth() {
        try {
            if (mediaPlayer != null && prepared && isInPlaybackState()) {
                return mediaPlayer.getVideoWidth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public int getVideoHeight() {
        try {
            if (mediaPlayer != null && prepared && isInPlaybackState()) {
                return mediaPlayer.getVideoHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public int getLoadingPercentage() {
        if (mediaPlayer != null && prepared && isInPlaybackState()) {
            // Returns the player's getState value as the loading percentage.
            return mediaPlayer.getState();
        }

        return 0;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public Bitmap getSnapshot() {
        // Takes the path of the first source and passes getDuration() as the frame time, so it
        // needs a prepared player and at least one source.
        if (mediaPlayer != null && videoUris != null && videoUris.length != 0 && prepared && isInPlaybackState()) {
            try {
                return mediaPlayer.getFrame(videoUris[0].getPath(), getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public PlayerStats getMediaStats() {
        // Unlike the other queries, this one does not need prepared to be true.
        if (mediaPlayer != null && isInPlaybackState()) {
            return mediaPlayer.getMediaStats();
        }

        return null;
    }

    @Override
    public void onSurfaceDestroyed() {
        Logger.logError(tag, "surfaceDestroyed mSeekWhenPrepared1 = " + seekWhenPrepared);

        // A TYPE_EXO player is kept. When play() later calls openVideo with the player still set
        // and a surface assigned, it only rebinds the display.
        if (getPlayState() != PlayerUtils.TYPE_EXO) {
            releasePlayer();
        }
    }

    /**
     * The current instance is reset and prepareAsync is issued, and then it is released and the
     * reference is dropped.
     * The next openVideo asks the factory for a new player.
     */
    @Override
    public void reset() {
        onDetach();
        onAttach();
        prepare();
        // After this the reference is null, so queries return defaults until openVideo builds a
        // new player.
        releasePlayer();
    }

    @Override
    public void release() {
        onDetach();
        // A TYPE_EXO player is paused, reset and sent prepareAsync but stays referenced. Other
        // types are released first, so onAttach and prepare find no player and do nothing.
        if (getPlayState() != PlayerUtils.TYPE_EXO) {
            releasePlayer();
        }
        onAttach();
        prepare();
        if (renderFactory != null) {
            renderFactory.release();
        }
        if (renderView != null) {
            renderView.release();
        }
        renderView = null;
        renderFactory = null;
        // With the controller cleared, openVideo returns early until setPlayerCallback and a new
        // source set are supplied. createRenderView is also needed again for a surface.
        playerCallback = null;
        prepared = videoSizeReady = audioFormatReady = false;
        firstFrameRendered = audioFrameRendered = false;
        videoUris = null;
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Asks the render view to reset its size; with no surface it only logs.
     */
    public void resetHolderSize() {
        Logger.log(tag, "resetHolderSize");

        if (renderView != null) {
            renderView.resetSize();
        }
    }

    @Override
    public FormatInfo getAudioFormat() {
        return mediaPlayer != null ? mediaPlayer.getCurrentFormat() : null;
    }

    @Override
    public FormatInfo getVideoFormat() {
        return mediaPlayer != null ? mediaPlayer.getVideoFormat() : null;
    }

    /**
     * Marks all three readiness flags true, so the prepared and format gates in seekTo and
     * elsewhere pass.
     */
    @Override
    public void replay() {
        prepared = videoSizeReady = audioFormatReady = true;
    }

    /**
     * Needs sources, a controller and, when a surface is assigned, a ready surface. Otherwise it
     * returns quietly, and a later play() from the surface callbacks tries again.
     */
    public final void openVideo() {
        Logger.logError(tag, "openVideo");

        // If the path has not previously been set, then we shouldn't try to open it
        if (videoUris == null || videoUris.length == 0 || playerCallback == null) {
            return;
        }

        // if surface unready, then return
        if (assignSurfaceType != -1 && (renderView == null || !renderView.isSurfaceReady())) {
            return;
        }

        Logger.logError(tag, "openVideo mIsPrepared = " + prepared);

        // A live player with a surface only gets rebound. Flags and the pending seek are left
        // unchanged, so playback continues after the surface is recreated.
        if (mediaPlayer != null && assignSurfaceType != -1) {
            setDisplay();
            return;
        }

        // Fresh per-open flags, so the one-shot first-frame callbacks and the format gates in
        // seekTo apply again for this source.
        firstFrameRendered = audioFrameRendered = false;
        videoSizeReady = audioFormatReady = false;

        try {
            prepared = false;
            duration = -1;

            // Releases any previous instance before asking the factory for a new one, so only one
            // player is held at a time.
            releasePlayer();
            mediaPlayer = playerFactory.getMediaPlayer(playerCallback.isVid());

            // Resets the new player before the listeners and the data source are set.
            onAttach();

            // Captures the pending seek as it is now; later refused seeks update it through
            // setPendingSeek.
            prepareListener = new PreparedListener(seekWhenPrepared);
            mediaPlayer.setSeekCompleteListener(prepareListener);
            mediaPlayer.setInfoListener(videoSizeListener);
            mediaPlayer.setStartListener(completionListener);
            mediaPlayer.setErrorListener(errorListener);
            mediaPlayer.setCompletionListener(bufferingUpdateListener);
            mediaPlayer.setEventListener(infoListener);
            mediaPlayer.setPrepareListener(seekCompleteListener);
            mediaPlayer.setVideoSizeListener(surfaceListener);
            mediaPlayer.setBufferingListener(bufferingPercentListener);
            mediaPlayer.setPositionListener(progressListener);
            mediaPlayer.setEncryptIndexListener(encryptIndexListener);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // headers may still be null here if setHeaders was never called.
            mediaPlayer.setDataSource(videoUris, headers);

            // Only posts the binding to the main thread, so the renderer is attached after this
            // method returns.
            setDisplay();
            mediaPlayer.setPreload(true);

            // Computed before the TYPE_EXO branch clears the field. Example: with seekWhenPrepared
            // at 5000, this is true, the player seeks to 5000, and the field becomes 0.
            boolean seekOnPrepare = seekWhenPrepared != 0;

            // Type 1004 takes the seek before preparing. Other types keep it for PreparedListener
            // and the format callbacks to replay through seekTo.
            if (getPlayState() == PlayerUtils.TYPE_EXO && seekWhenPrepared != 0) {
                mediaPlayer.seekTo(seekWhenPrepared);

                seekWhenPrepared = 0;
            }

            // The screen-on flag is true exactly when a seek was pending at open.
            mediaPlayer.setScreenOnWhilePlaying(seekOnPrepare);
        } catch (Exception e) {
            // The controller gets error (1, 0) with the stack trace text. A player that was
            // already created stays referenced in its partly configured state.
            e.printStackTrace();
            String message = Logger.stackTraceOf(e);

            if (playerCallback != null) {
                playerCallback.onError(1, 0, message);
            }
        }
    }

    /**
     * Registered with setInfoListener. The stored width and height come from the getters, which
     * return 0 until prepared and in a playback state, while the layout and the controller get the
     * reported values directly.
     */
    public MediaPlayer.InfoListener videoSizeListener = new MediaPlayer.InfoListener() {
        @Override
        public void onInfo(MediaPlayer mp, int width, int height, int unappliedRotationDegrees) {
            Logger.log(tag, "onVideoSizeChanged width = " + width + " height = " + height);

            videoSizeReady = true;
            videoWidth = getVideoWidth();
            videoHeight = getVideoHeight();

            if (renderFactory != null) {
                renderFactory.setSurfaceParams(width, height, unappliedRotationDegrees);
            }
            if (playerCallback != null) {
                playerCallback.onVideoSizeChanged(width, height);
            }
        }
    };
    /**
     * Registered with setStartListener; its onStart is forwarded to the controller's onCompletion.
     */
    public MediaPlayer.StartListener completionListener = new MediaPlayer.StartListener() {
        @Override
        public void onStart(MediaPlayer mp) {
            if (playerCallback != null) {
                playerCallback.onCompletion();
            }
        }
    };
    public MediaPlayer.ErrorListener errorListener = new MediaPlayer.ErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err, String msg) {
            Logger.logError(tag, "Error: " + framework_err + "," + impl_err);
            // Reports the error as handled only when a controller exists and it returns true.
            return playerCallback != null && playerCallback.onError(framework_err, impl_err, msg);
        }
    };
    /**
     * Registered with setCompletionListener; the progress value goes to the controller's
     * onBufferingUpdate.
     */
    public MediaPlayer.CompletionListener bufferingUpdateListener = new MediaPlayer.CompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp, int bufferingProgress) {
            if (playerCallback != null) {
                playerCallback.onBufferingUpdate(bufferingProgress);
            }
        }
    };
    /**
     * Registered with setEventListener. onEvent returns true whenever a player and a controller
     * exist, even for event codes that no branch matches.
     */
    public MediaPlayer.EventListener infoListener = new MediaPlayer.EventListener() {
        @Override
        public boolean onEvent(MediaPlayer mp, int event, int extra) {
            if (mediaPlayer != null && playerCallback != null) {
                if (event == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Logger.log(tag, "BufferingStart currPos = " + getDuration());
                    playerCallback.onMediaInfoBufferingStart();
                } else if (event == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Logger.log(tag, "BufferingEnd");
                    playerCallback.onMediaInfoBufferingEnd();
                } else if (event == MediaPlayer.TYPE) {
                    Logger.log(tag, "onVideoRenderedFirstFrame");
                    // Fires once per source, because openVideo clears the flag before each new
                    // player.
                    if (!firstFrameRendered) {
                        firstFrameRendered = true;
                        playerCallback.onRenderedFirstFrame();
                    }
                } else if (event == 607) {
                    Logger.log(tag, "onVM3U8Info");
                    playerCallback.onVM3U8Info(event, extra);
                } else if (event == 4) {
                    Logger.log(tag, "onAudioRenderedFirstFrame");
                    if (!audioFrameRendered) {
                        audioFrameRendered = true;
                        playerCallback.onAudioRenderedFirstFrame();
                    }
                }

                return true;
            }

            return false;
        }

        @Override
        public void onVideoOutputFormatChanged() {
            Logger.log(tag, "onVideoOutputFormatChanged mSeekWhenPrepared2=" + seekWhenPrepared);
            // Set before the retry so that seekTo's TYPE_EXO surface gate can pass; the pending
            // seek is cleared only if seekTo accepts it.
            videoSizeReady = true;

            if (seekWhenPrepared != 0 && seekTo(seekWhenPrepared)) {
                seekWhenPrepared = 0;
            }
        }

        @Override
        public void onAudioOutputFormatChanged() {
            Logger.log(tag, "onAudioOutputFormatChanged");
            audioFormatReady = true;

            // The audio format only gates seeks when there is no surface. With a surface,
            // onVideoOutputFormatChanged handles the retry.
            if (seekWhenPrepared != 0 && assignSurfaceType == -1 && seekTo(seekWhenPrepared)) {
                seekWhenPrepared = 0;
            }
        }

        @Override
        public void onVideoInputFormatChanged(Format format) {
            Logger.log(tag, "onVideoInputFormatChanged");

            // Relayouts only while the stored size is still unknown and the new format has a
            // positive width and height.
            if ((videoWidth == 0 || videoHeight == 0) && format.width > 0 && format.height > 0 && renderFactory != null) {
                renderFactory.updateVideoLayout();
            }
        }

        @Override
        public void onFirstTransferStart(boolean isNetwork, String scheme) {
            Logger.log(tag, "onTransferStart isNetwork=" + isNetwork + " scheme=" + scheme);

            if (playerCallback != null) {
                playerCallback.onTransferStart(isNetwork, scheme);
            }
        }

        @Override
        public void onStatusChanged(boolean isNetwork, PlayerStats stats) {
            Logger.log(tag, "onTracksChanged");

            if (playerCallback != null) {
                playerCallback.onTracksChanged(isNetwork, stats);
            }
        }
    };
    /**
     * Registered with setPrepareListener; its onPrepared is forwarded to the controller's
     * onSeekComplete.
     */
    public MediaPlayer.PrepareListener seekCompleteListener = new MediaPlayer.PrepareListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (playerCallback != null) {
                playerCallback.onSeekComplete();
            }
        }
    };

    /**
     * Holds the seek position that is reported to the controller once. It is created per openVideo
     * and updated by seekTo while waiting.
     */
    public final class PreparedListener implements MediaPlayer.SeekCompleteListener {
        /**
         * Position passed to the controller's onPrepared, then cleared to 0 so that it is reported
         * once.
         */
        public int pendingSeek;

        public PreparedListener(int pendingSeek) {
            this.pendingSeek = pendingSeek;
        }

        public void setPendingSeek(int pendingSeek) {
            this.pendingSeek = pendingSeek;
        }

        /**
         * Registered with setSeekCompleteListener; it reads the final video size from the player
         * it is given.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Set first, so the seekTo retry at the end of this method passes its prepared
            // check.
            prepared = true;

            if (playerCallback != null) {
                playerCallback.onPrepared(pendingSeek);
            }

            pendingSeek = 0;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            Logger.log(tag, "onPrepared mVideoWidth=" + videoWidth + " mVideoHeight=" + videoHeight);

            // Example: for a 1280x720 video on a 1280x720 surface with controller state 3,
            // playback starts here. On a 640x360 surface it does not start here. With an unknown
            // size, state 3 alone starts it.
            if (videoWidth != 0 && videoHeight != 0 && renderView != null) {
                renderView.setVideoSize(videoWidth, videoHeight);
                if (renderView.getSurfaceWidth() == videoWidth && renderView.getSurfaceHeight() == videoHeight && playerCallback != null && playerCallback.getCurrState() == 3) {
                    start();
                }
            } else if (playerCallback != null && playerCallback.getCurrState() == 3) {
                start();
            }

            // Replays a seek that was refused before prepare. The field stays set if seekTo
            // still refuses it, for example while type 1004 waits for a format.
            if (seekWhenPrepared != 0) {
                Logger.logError(tag, "onPrepared mSeekWhenPrepared = " + seekWhenPrepared);

                if (seekTo(seekWhenPrepared)) {
                    seekWhenPrepared = 0;
                }
            }
        }
    }

    /**
     * A size change runs onSurfaceChanged. The first rendered frame calls play(), which only
     * rebinds the display while a player exists and a surface is assigned.
     */
    public MediaPlayer.VideoSizeListener surfaceListener = new MediaPlayer.VideoSizeListener() {
        @Override
        public void onVideoSizeChanged(int mWidth, int mHeight) {
            onSurfaceChanged();
        }

        @Override
        public void onRenderedFirstFrame() {
            play();
        }
    };
    /**
     * Buffering percentages go to the controller's onTimeUpdate.
     */
    public MediaPlayer.BufferingListener bufferingPercentListener = new MediaPlayer.BufferingListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            if (playerCallback != null) {
                playerCallback.onTimeUpdate(percent);
            }
        }
    };
    /**
     * Positions are forwarded unchanged to the controller's onPositionChanged.
     */
    public MediaPlayer.PositionListener progressListener = new MediaPlayer.PositionListener() {

        @Override
        public void onPosition(long position) {
            if (playerCallback != null) {
                playerCallback.onPositionChanged(position);
            }
        }
    };
    /**
     * Forwards each EncryptIndex to the controller's onIndexReady.
     */
    public MediaPlayer.EncryptIndexListener encryptIndexListener = new MediaPlayer.EncryptIndexListener() {

        @Override
        public void onEncryptIndex(EncryptIndex index) {
            if (playerCallback != null) {
                playerCallback.onIndexReady(index);
            }
        }
    };

    /**
     * Binds on the main looper. The runnable checks the fields again because releasePlayer or
     * release may clear them before it runs, and a binding exception is only logged.
     */
    public final void setDisplay() {
        Logger.log(tag, "setDisplay");
        if (mediaPlayer != null && renderFactory != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null && renderFactory != null) {
                        try {
                            renderFactory.bindRenderer(mediaPlayer);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only an Exo player receives the flag, through setWaitingAudioFrame; for other players this
     * does nothing.
     */
    public void setMirror(boolean flip) {
        if (mediaPlayer != null && mediaPlayer instanceof ExoVideoPlayer) {
            ((ExoVideoPlayer) mediaPlayer).setWaitingAudioFrame(flip);
        }
    }

    /**
     * Stops the player but keeps the instance, unlike onSurfaceDestroyed for non-TYPE_EXO players.
     */
    @Override
    public void onSurfaceDetached() {
        Logger.log(tag, "onSurfaceDetachedFromWindow");

        stop();
    }

    @Override
    public void onSurfaceChanged() {
        if (playerCallback == null || playerFactory == null) {
            return;
        }

        Logger.log(tag, "surfaceChanged");

        int playerType = playerFactory.getPlayerType();
        // The type test reduces to playerType == 1001. Rebinding also needs a prepared player, a
        // render view and API level 14 or higher.
        if (mediaPlayer != null && renderView != null && playerType != 1002 && playerType == 1001
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && prepared) {
            setDisplay();
        }

        // The controller is told on the main thread whether or not a rebind happened.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null) {
                    playerCallback.onSurfaceChanged();
                }
            }
        });
    }

    @Override
    public void play() {
        Logger.logError(tag, "surfaceCreated mSeekWhenPrepared1 = " + seekWhenPrepared);

        openVideo();
    }

    /**
     * Ignored until the player is prepared and in a playback state; PreparedListener starts it
     * later when the controller state is 3.
     */
    @Override
    public void start() {
        Logger.log(tag, "start");

        if (mediaPlayer != null && prepared && isInPlaybackState()) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestViewFocus() {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.requestFocus();
        }
    }

    @Override
    public void pause() {
        Logger.log(tag, "pause");

        // Pauses only a player that is playing, so a repeated pause does not reach the player.
        if (mediaPlayer != null && prepared && isInPlaybackState() && isPlaying()) {
            try {
                mediaPlayer.pause();

                Logger.log(tag, "pause real");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the player without releasing it, so the same instance can take a new prepare.
     */
    @Override
    public void onAttach() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        Logger.log(tag, "stop");

        // Pauses only when playing; the player is not stopped or released.
        if (mediaPlayer != null && prepared && isInPlaybackState()) {
            if (isPlaying()) {
                try {
                    mediaPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void prepare() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The reference is cleared even when release throws, so a failed instance is never reused.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

    @Override
    public boolean seekTo(int msec) {
        Logger.log(tag, "seekTo position = " + msec);

        // Non-TYPE_EXO players only need to be prepared and in a playback state. TYPE_EXO also
        // needs videoSizeReady when a surface is assigned, and audioFormatReady when none is.
        if (mediaPlayer != null && prepared && isInPlaybackState()
                && (getPlayState() != PlayerUtils.TYPE_EXO || (getPlayState() == PlayerUtils.TYPE_EXO && assignSurfaceType != -1 && videoSizeReady)
                || (getPlayState() == PlayerUtils.TYPE_EXO && assignSurfaceType == -1 && audioFormatReady))) {
            try {
                mediaPlayer.seekTo(msec);

                // Returns true only when the position was handed to the player. A player exception
                // returns false without storing the seek.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Example: TYPE_EXO with a surface, prepared but videoSizeReady false; seekTo(30000)
            // stores 30000 and returns false, and onVideoOutputFormatChanged retries it.
            seekWhenPrepared = msec;
            if (prepareListener != null) {
                prepareListener.setPendingSeek(msec);
            }
        }

        return false;
    }

    @Override
    public void setSpeed(float speed) {
        // Only Exo and Apollo players receive the value, and it is passed to the player's
        // setVolume.
        if (mediaPlayer != null && (mediaPlayer instanceof ExoVideoPlayer || mediaPlayer instanceof ApolloVideoPlayer)) {
            mediaPlayer.setVolume(speed);
        }
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        if (mediaPlayer != null) {
            // The flag is passed to the player's setLooping.
            mediaPlayer.setLooping(autoPlay);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setLayoutParams(params);
        }
    }

    @Override
    public void setMaskColor(int millis) {
        View surface = getSurfaceView();
        if (surface != null) {
            // The int is used as the surface view's background color.
            surface.setBackgroundColor(millis);
        }
    }

    @Override
    public void setVideoLayout(int position, float volume) {
        Logger.log(tag, "setVideoLayout mode = " + position);

        // Layout changes before prepare, or outside a playback state, are dropped and not stored.
        if (prepared && isInPlaybackState()) {
            if (renderFactory != null) {
                renderFactory.setVideoLayout(position, volume);
            }
        }
    }

    @Override
    public void setMuted(boolean turn) {
        if (mediaPlayer != null) {
            mediaPlayer.setMute(turn);
        }
    }

    /**
     * Each entry is trimmed only for parsing; the file checks use the untrimmed string. The array
     * has the same length as urls, and a null array throws at its length.
     */
    @Override
    public void setDataSources(String[] urls) {
        videoUris = new Uri[urls.length];
        for (int i = 0; i < urls.length; i++) {
            Uri uri = Uri.parse(urls[i].trim());
            String scheme = uri.getScheme();
            // A non-file scheme is kept as parsed unless its path is empty. Then the raw string is
            // tried as a file and used as a file URI if that file exists.
            if (scheme != null && !scheme.equals("file")) {
                if (TextUtils.isEmpty(uri.getPath())) {
                    File tmp = new File(urls[i]);
                    if (tmp.exists()) {
                        uri = Uri.fromFile(tmp);
                    }
                }
            } else {
                // No scheme, or the file scheme: the string is treated as a file path. Example: an
                // existing local path such as /sdcard/a.mp4 becomes a file URI, and a missing one
                // keeps the parsed form.
                File tmp = new File(urls[i]);
                if (tmp.exists()) {
                    uri = Uri.fromFile(tmp);
                }
            }

            videoUris[i] = uri;
        }

        // Releasing first makes openVideo build a new player for the new sources instead of only
        // rebinding the old one.
        releasePlayer();
        openVideo();

        View surface = getSurfaceView();
        // Asks the surface to lay out and redraw, so it can resize for the new source.
        if (surface != null) {
            surface.requestLayout();
            surface.invalidate();
        }

        Logger.log(tag, "statistics setVideoURI time = " + System.currentTimeMillis());
    }
}
