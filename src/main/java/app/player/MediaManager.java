/*
 * Wraps one MediaPlayerCore and stands between it and the caller's MediaEventListener. init stores
 * the MediaParams, creates the core on first use with this manager as its callback, and hands it
 * the urls, headers and start position. Control methods such as startPlayer, seekTo or togglePlay
 * then go to the core. While no core exists, queries return fallbacks such as -1, 0, false or
 * null, and most commands do nothing. Player events come back through the PlayerListener methods,
 * which log and forward to the params' listener; index and position events go to PlayerEvents
 * instead, and the time update stays here. Callbacks that read mParams throw before init has run.
 */
package app.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player2.PlayerEvents;
import app.player2.PlayerListener;
import player.format.PlayerStats;
import app.util.Logger;
import app.video.util.PlayerUtils;
import com.ixnobex.library.encrypt.EncryptIndex;
import com.ixnobex.library.player.MediaPlayerCore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class MediaManager implements PlayerListener {
    private static final String TAG = "MediaManager";
    /**
     * Checked non-null in the constructor; used to build both the core and the
     * FullScreenController.
     */
    public final Context context;
    /**
     * Set by onRenderedFirstFrame and cleared by performDestroy; while it is true, init leaves the
     * container's existing views alone.
     */
    public boolean firstFrameRendered;
    /**
     * Created by the first init and kept across destroy; until then it is null, so enterFullScreen
     * does nothing before init.
     */
    public FullScreenController fullScreenHelper;
    /**
     * Null before the first init and again after performDestroy; every method here checks it
     * before calling into it.
     */
    public MediaPlayerCore mediaPlayer;
    /**
     * Set by init and not cleared by any method here, so it survives destroy; while it is null,
     * getMParams and the callbacks that read it throw UninitializedPropertyAccessException.
     */
    public MediaParams mParams;

    static {
        new Companion(null);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Rejects a null context through Kotlin's parameter check; nothing else is set up until init.
     */
    public MediaManager(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "mContext");
        this.context = context;
    }

    public final void afterAudioSessionId() {
    }

    /**
     * Only logs; performDestroy calls it as its last step.
     */
    public final void unregisterReceiver() {
        Logger.debug(TAG, "unregisterReceiver");
    }

    /**
     * Without a core this does nothing. Otherwise it sets the url list, then the headers, then
     * starts playback at the start position, so source and headers are in place before play. Each
     * step reads mParams again and throws if it is unset. The headers pass through as stored, so
     * they are null unless the params' field was assigned.
     */
    public final void applyMediaSource() {
        MediaPlayerCore player = this.mediaPlayer;
        if (player != null) {
            MediaParams mediaParams = this.mParams;
            if (mediaParams != null) {
                player.setMediaUrl(mediaParams.getMediaUrls());
                MediaParams mediaParams2 = this.mParams;
                if (mediaParams2 != null) {
                    player.setHttpHeaders(mediaParams2.getHeaders());
                    MediaParams mediaParams3 = this.mParams;
                    if (mediaParams3 != null) {
                        player.play(mediaParams3.getStartPosition());
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mParams");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mParams");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mParams");
                throw null;
            }
        }
    }

    /**
     * Same as performDestroy apart from the extra log line.
     */
    public final void destroy() {
        Logger.debug(TAG, "onDestroy");
        performDestroy();
    }

    /**
     * Only logs; pausePlayer, onPlayerPause and performDestroy call it after their own work.
     */
    public final void dismissAudioFocus() {
        Logger.debug(TAG, "dismissAudioFocus");
    }

    /**
     * Unlike exitFullScreen it needs no core, only the helper created by the first init, so it
     * still runs after destroy.
     */
    public final void enterFullScreen() {
        Logger.debug(TAG, "enterFullScreenView");
        FullScreenController fullScreenController = this.fullScreenHelper;
        if (fullScreenController != null) {
            fullScreenController.enterFullScreenView();
        }
    }

    public final void exitFullScreen() {
        Logger.debug(TAG, "exitFullScreenView");
        if (this.mediaPlayer != null) {
            FullScreenController fullScreenController = this.fullScreenHelper;
            if (fullScreenController != null) {
                fullScreenController.exitFullScreen();
            }
        }
    }

    /**
     * Returns -1 when there is no core; otherwise it returns the core's state code, which
     * togglePlay compares with 3 and 5.
     */
    public final int getCurrState() {
        int state;
        Logger.debug(TAG, "getCurrState");
        if (this.mediaPlayer == null) {
            return -1;
        }
        MediaPlayerCore player = this.mediaPlayer;
        if (player != null) {
            state = player.getCurrState();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
        return state;
    }

    /**
     * Falls back to 0 when there is no core, whereas getDuration falls back to -1.
     */
    public final int getCurrentPosition() {
        int position = 0;
        Logger.debug(TAG, "getCurrentPosition");
        MediaPlayerCore player = this.mediaPlayer;
        if (player != null) {
            // the core's and its players' getDuration reads the playing position (their logs call it the current
            // position) and their getCurrentPosition the length (VideoPlayer keeps it once read)
            position = player.getDuration();
        }
        return position;
    }

    /**
     * Answers from the params' listener and falls back to false when there is none; throws before
     * init.
     */
    @Override
    public boolean isApolloInstall() {
        Logger.debug(TAG, "isApolloInstall");
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                return listener.isApolloInstall();
            }
            return false;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    /**
     * Same delegation as isApolloInstall, without the log line.
     */
    @Override
    public boolean isVid() {
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                return listener.isVid();
            }
            return false;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    /**
     * False when no core exists.
     */
    public final boolean isWebViewPlay() {
        Logger.debug(TAG, "isWebViewPlay");
        MediaPlayerCore player = this.mediaPlayer;
        return player != null ? player.isWebViewPlay() : false;
    }

    /**
     * Returns -1 without a core; otherwise it reads the core's getCurrentPosition, the swapped
     * counterpart described in getCurrentPosition above.
     */
    public final int getDuration() {
        int duration;
        Logger.debug(TAG, "getDuration");
        if (this.mediaPlayer == null) {
            return -1;
        }
        MediaPlayerCore player = this.mediaPlayer;
        if (player != null) {
            duration = player.getCurrentPosition();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
        return duration;
    }

    /**
     * Non-null accessor: before init it throws UninitializedPropertyAccessException instead of
     * returning null.
     */
    public final MediaParams getMParams() {
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            return mediaParams;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    /**
     * Returns null before init and after destroy.
     */
    public final MediaPlayerCore getMediaPlayer() {
        Logger.debug(TAG, "getPlayer");
        return this.mediaPlayer;
    }

    /**
     * Returns -1 without a core; onError compares this value with PlayerUtils.TYPE_EXO.
     */
    public final int getPlayerType() {
        int playerType;
        Logger.debug(TAG, "getPlayerType");
        if (this.mediaPlayer == null) {
            return -1;
        }
        MediaPlayerCore player = this.mediaPlayer;
        if (player != null) {
            playerType = player.getPlayerType();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
        return playerType;
    }

    /**
     * The core itself is the view and is returned as a FrameLayout; it is null when no core
     * exists, so callers must check before attaching it.
     */
    public final FrameLayout getPlayerView() {
        Logger.debug(TAG, "getPlayerView");
        return this.mediaPlayer;
    }

    public final int getPrevState() {
        int state;
        Logger.debug(TAG, "getPrevState");
        if (this.mediaPlayer == null) {
            return -1;
        }
        MediaPlayerCore player = this.mediaPlayer;
        if (player != null) {
            state = player.getPrevState();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
        return state;
    }

    /**
     * Can be called again. The params are replaced and the source is re-applied each time, but an
     * existing core and helper are reused. A later call's player type and buffer size therefore
     * only take effect after performDestroy has dropped the core.
     */
    public final void init(MediaParams mediaParams) {
        Intrinsics.checkParameterIsNotNull(mediaParams, "params");
        // mParams is stored before the core exists, so callbacks raised while creating or starting
        // the player find it set instead of throwing.
        this.mParams = mediaParams;
        if (this.mediaPlayer == null) {
            MediaPlayerCore player = new MediaPlayerCore(this.context);
            // The callback is registered before createPlayer, so events from creation onward reach
            // this manager.
            player.setMediaPlayerCallback(this);
            player.createPlayer(mediaParams.getPlayerType(), mediaParams.getBufferSize());
            // The container is emptied only when a new core is made and no first frame has been
            // shown. For example, after destroy resets the flag, the next init clears it again.
            if (mediaParams.getContainer() != null && !this.firstFrameRendered) {
                ViewGroup container = mediaParams.getContainer();
                if (container != null) {
                    container.removeAllViews();
                }
            }
            this.mediaPlayer = player;
        }
        // Bound to this manager and made only once.
        if (this.fullScreenHelper == null) {
            this.fullScreenHelper = new FullScreenController(this.context, this);
        }
        // the params' urls go to the player, which prepares them and plays from the start position
        applyMediaSource();
    }

    /**
     * Forwards the percent to the params' listener. With no listener it does nothing, and before
     * init it throws; most forwarding callbacks below follow this same pattern.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        Logger.debug(TAG, "onMediaInfoBufferingUpdate " + percent);
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onBufferingUpdate(percent);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    /**
     * Only logs; the view argument is not read.
     */
    public final void onClick(View view) {
        Logger.debug(TAG, "onClick");
    }

    @Override
    public void onCompletion() {
        Logger.debug(TAG, "onCompletion");
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onCompletion();
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    /**
     * Logs the error, checks the message for UnsupportedFormatException when the player type is
     * TYPE_EXO, and reports looping as off. It then returns the listener's answer, or false when
     * there is no listener.
     */
    @Override
    public boolean onError(int what, int extra, String msg) {
        Logger.debug(TAG, "onError what=" + what + " extra=" + extra + " msg=" + msg);
        // Needs a non-null message; contains and indexOf run case-sensitively because ignoreCase
        // is false.
        if (getPlayerType() == PlayerUtils.TYPE_EXO && msg != null && StringsKt.contains(msg, "UnsupportedFormatException", false)) {
            int markerIndex = StringsKt.indexOf(msg, "-->", 0, false);
            if (markerIndex > 0) {
                // Worked example: with "-->" at index 10, endIndex is 17 and the slice covers
                // indices 10 to 16, seven characters starting at the marker. It is taken only when
                // the message is longer than 17.
                int endIndex = markerIndex + 7;
                // The extracted part of the message is not used further.
                if (msg.length() > endIndex) {
                    Intrinsics.checkExpressionValueIsNotNull(msg.substring(markerIndex, endIndex), "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                }
            }
        }
        // onLoopingChanged only logs, so looping off is recorded before the listener runs.
        onLoopingChanged(false);
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                return listener.onError(what, extra, msg);
            }
            return false;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    /**
     * Goes to PlayerEvents with this manager as the source, not to the params' listener, so it
     * works even before init.
     */
    @Override
    public void onIndexReady(EncryptIndex index) {
        PlayerEvents.notifyIndex(this, index);
    }

    @Override
    public void onInfoChanged(boolean isVideo, PlayerStats playerStats) {
        Logger.debug(TAG, "onTracksChanged");
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onInfoChanged(isVideo, playerStats);
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mParams");
            throw null;
        }
    }

    public final void onLoopingChanged(boolean looping) {
        Logger.debug(TAG, "isLooping=" + looping);
    }

    /**
     * Not forwarded to the listener or to PlayerEvents; the value is logged as an audio session id
     * and then afterAudioSessionId runs.
     */
    @Override
    public void onTimeUpdate(int audioSessionId) {
        Logger.info(TAG, "onAudioSessionId=" + audioSessionId);
        afterAudioSessionId();
    }

    /**
     * Unlike most callbacks, this event is dropped while no core exists, for example after
     * destroy, so it neither reaches the listener nor throws.
     */
    @Override
    public void onMediaInfoBufferingEnd() {
        Logger.debug(TAG, "onMediaInfoBufferingEnd");
        if (this.mediaPlayer != null) {
            MediaParams mediaParams = this.mParams;
            if (mediaParams != null) {
                MediaEventListener listener = mediaParams.getListener();
                if (listener != null) {
                    listener.onMediaInfoBufferingEnd();
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mParams");
                throw null;
            }
        }
    }

    /**
     * Uses the same core check as onMediaInfoBufferingEnd.
     */
    @Override
    public void onMediaInfoBufferingStart() {
        Logger.debug(TAG, "onMediaInfoBufferingStart");
        if (this.mediaPlayer != null) {
            MediaParams mediaParams = this.mParams;
            if (mediaParams != null) {
                MediaEventListener listener = mediaParams.getListener();
                if (listener != null) {
                    listener.onMediaInfoBufferingStart();
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mParams");
                throw null;
            }
        }
    }

    /**
     * Rejects a null scheme before forwarding; the listener receives both values unchanged.
     */
    @Override
    public void onMessage(boolean isNetwork, String scheme) {
        Intrinsics.checkParameterIsNotNull(scheme, "scheme");
        Logger.debug(TAG, "onTransferStart isNetwork=" + isNetwork + " scheme=" + scheme);
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onMessage(isNetwork, scheme);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    /**
     * dismissAudioFocus runs whether or not a listener exists, but only once init has set the
     * params.
     */
    @Override
    public void onPlayerPause() {
        Logger.debug(TAG, "onPlayerPause");
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onPlayerPause();
            }
            dismissAudioFocus();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    /**
     * Only forwards; unlike onPlayerPause there is no audio focus step.
     */
    @Override
    public void onPlayerPlay() {
        Logger.debug(TAG, "onPlayerPlay");
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onPlayerPlay();
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mParams");
            throw null;
        }
    }

    /**
     * Like onIndexReady, this reports straight to PlayerEvents and needs no params.
     */
    @Override
    public void onPositionChanged(long position) {
        PlayerEvents.notifySeek(this, position);
    }

    /**
     * The duration reported by the core is passed on untouched.
     */
    @Override
    public void onPrepared(int duration) {
        Logger.debug(TAG, "onPrepared");
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onPrepared(duration);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    /**
     * The flag is set before the params are checked, so it is recorded even when forwarding then
     * throws.
     */
    @Override
    public void onRenderedFirstFrame() {
        Logger.debug(TAG, "onRenderedFirstFrame");
        this.firstFrameRendered = true;
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onRenderedFirstFrame();
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    @Override
    public void onSeekComplete() {
        Logger.debug(TAG, "onSeekComplete");
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onSeekComplete();
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    /**
     * Both positions pass through as received; the negative-position filter in seekTo does not
     * apply to these events.
     */
    @Override
    public void onSeekTo(int position, int prevPosition) {
        Logger.debug(TAG, "onSeekTo position=" + position + " prevPosition=" + prevPosition);
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onSeekTo(position, prevPosition);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    @Override
    public void onStop() {
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onStop();
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    @Override
    public void onSurfaceChanged() {
        Logger.info(TAG, "surfaceChanged");
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onSurfaceChanged();
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    /**
     * The core's two ints arrive as what and extra and are forwarded in the same order;
     * DefaultMediaEventListener names them duration and position.
     */
    @Override
    public void onVM3U8Info(int what, int extra) {
        Logger.debug(TAG, "onVM3U8Info what=" + what + " extra=" + extra);
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onVM3U8Info(what, extra);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        Logger.info(TAG, "onVideoSizeChanged width=" + width + " height=" + height);
        MediaParams mediaParams = this.mParams;
        if (mediaParams != null) {
            MediaEventListener listener = mediaParams.getListener();
            if (listener != null) {
                listener.onVideoSizeChanged(width, height);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mParams");
        throw null;
    }

    /**
     * Pauses the core if there is one; dismissAudioFocus runs in either case.
     */
    public final void pausePlayer() {
        Logger.debug(TAG, "playerPause");
        if (this.mediaPlayer != null) {
            MediaPlayerCore player = this.mediaPlayer;
            if (player != null) {
                player.pause();
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        dismissAudioFocus();
    }

    /**
     * The core is destroyed and dropped first, so later commands become no-ops. The first-frame
     * flag is cleared so that the next init empties the container. The params and the full-screen
     * helper are kept, and a second call finds no core and skips the destroy.
     */
    public final void performDestroy() {
        Logger.debug(TAG, "performDestroy");
        if (this.mediaPlayer != null) {
            MediaPlayerCore player = this.mediaPlayer;
            if (player != null) {
                player.destroy();
                this.mediaPlayer = null;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        this.firstFrameRendered = false;
        dismissAudioFocus();
        unregisterReceiver();
    }

    /**
     * Does nothing without a core; togglePlay calls it when the core's state is 5.
     */
    public final void replay() {
        Logger.debug(TAG, "rePlay");
        MediaPlayerCore player = this.mediaPlayer;
        if (player != null) {
            player.rePlay();
        }
    }

    /**
     * Negative positions are dropped, so seekTo(-1) does nothing, and any seek without a core is
     * also dropped; 0 is allowed.
     */
    public final void seekTo(int position) {
        Logger.debug(TAG, "seekTo position=" + position);
        if (position >= 0 && this.mediaPlayer != null) {
            MediaPlayerCore player = this.mediaPlayer;
            if (player != null) {
                player.seekTo(position);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    /**
     * Ignored without a core, and the value is not stored, so a mute set before init has no later
     * effect.
     */
    public final void setMute(boolean mute) {
        MediaPlayerCore player = this.mediaPlayer;
        if (player != null) {
            player.setMute(mute);
        }
    }

    /**
     * Passed to the core only when one exists; the size is not kept for a later core.
     */
    public final void setVideoAreaSize(int width, int height) {
        Logger.debug(TAG, "setVideoAreaSize w=" + width + " h=" + height);
        if (this.mediaPlayer != null) {
            MediaPlayerCore player = this.mediaPlayer;
            if (player != null) {
                player.setVideoAreaSize(width, height);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    public final void startPlayer() {
        Logger.debug(TAG, "playerStart");
        if (this.mediaPlayer != null) {
            MediaPlayerCore player = this.mediaPlayer;
            if (player != null) {
                player.start();
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    /**
     * Stops without destroying, so the core and params stay in place, unlike performDestroy.
     */
    public final void stopPlayer() {
        Logger.debug(TAG, "playerStop");
        MediaPlayerCore player = this.mediaPlayer;
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Does nothing without a core. Otherwise the core's state is read once per test: 3 leads to
     * pausePlayer, 5 leads to replay, and any other state calls startPlayer.
     */
    public final void togglePlay() {
        if (this.mediaPlayer != null) {
            Logger.debug(TAG, "playToggle");
            MediaPlayerCore player = this.mediaPlayer;
            if (player == null) {
                Intrinsics.throwNpe();
                throw null;
            } else if (player.getCurrState() == 3) {
                pausePlayer();
            } else {
                MediaPlayerCore player2 = this.mediaPlayer;
                if (player2 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else if (player2.getCurrState() == 5) {
                    replay();
                } else {
                    startPlayer();
                }
            }
        }
    }
}
