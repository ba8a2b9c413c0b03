/*
 * Plays a video ad inside a container view in two modes. Flow mode is muted and follows auto start
 * and stop; detail mode is unmuted and is entered when the ad is tapped. loadAd builds the first
 * player, registers the ad by id and strips every non-ImageView child from the container, leaving
 * the images as a cover. The first startPlayback rebuilds the player and a FlowControlView in
 * initFlowView and inserts the player beneath that cover. Player events arrive through
 * PlayerListener, control taps through ViewClickListener, and timed work runs on ProgressHandler
 * using the MSG_ constants. Each change of controller destroys the old player and builds a new
 * one, carrying the position over.
 */
package ad.nativevideo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ads.AdLog2;
import app.ads.AdUtils;
import app.player2.PlayerEvents;
import app.player2.PlayerListener;
import app.video.util.PlayerUtils;
import player.format.PlayerStats;

import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.ad.sdk.R;
import com.ixnobex.feature.adshark.impl.IVideoCallback;
import com.ixnobex.feature.adshark.impl.NativeAdListener;
import com.ixnobex.library.encrypt.EncryptIndex;
import com.ixnobex.library.player.MediaPlayerCore;
import com.fennovo.ad.api.video.detail.AdVideoDetailActivity;

import ad.nativevideo.registry.AdRegistry;

import java.lang.ref.WeakReference;

public class NativeVideoAd implements ViewClickListener, PlayerListener {
    public MediaPlayerCore player;
    public ProgressController progressController;

    /**
     * Last mute state applied through setMuted. onPrepared reapplies it to each new player.
     */
    public boolean muted;

    public NativeAdListener adListener;

    public Context appContext;
    public ViewGroup container;

    /**
     * Mirrors what the controller last showed. setControlsVisible uses it to skip repeats, and
     * control_bg taps use it to pick show or hide.
     */
    public boolean controlsVisible;

    public ProgressHandler handler;

    public static final int MSG_HIDE_CONTROLS = 2;
    public static final int MSG_DISMISS_IMAGE = 4;
    public static final int MSG_SHOW_CONTROLS = 1;
    public static final int MSG_UPDATE_PROGRESS = 0;

    public AdPluginObject adPlugin;
    public String adId;

    /**
     * MODE_SLIDE (flow) until startDetailPlay sets MODE_DETAIL, and initFlowView sets it back. In
     * detail mode startAuto and stopAuto do nothing.
     */
    public int mode = MODE_SLIDE;
    private static final int MODE_SLIDE = 0;
    private static final int MODE_DETAIL = 1;
    public WeakReference<Context> contextRef;
    public IVideoCallback videoCallback;

    /**
     * True until the first startPlayback, which builds the flow controller and player before
     * starting.
     */
    public boolean firstPlay = true;
    public boolean autoStart;
    public boolean rendered;
    /**
     * Whether the container's ImageView cover is showing. ProgressHandler hides the cover only
     * while this is true.
     */
    public boolean coverVisible = true;
    /**
     * Set only by a user pause in togglePlay. While it is set, startAuto returns early,
     * initFlowView does not start the new player and the cover images stay visible. A togglePlay
     * resume or startDetailPlay clears it.
     */
    public boolean stopped;
    public boolean completed = false;
    /**
     * Set by onError and cleared by the first rendered frame. While it is set, startDetailPlay
     * rebuilds the player.
     */
    public boolean hasError;
    public DecoderErrorListener errorListener;
    /**
     * Decoder-failure retries since the last rendered frame; onError allows one.
     */
    public int retryCount = 0;

    /**
     * Keeps the application context for building players and views. The given context is held only
     * weakly and is used to launch the detail activity. ProgressHandler is created here, so it
     * binds to this thread's Looper.
     */
    public NativeVideoAd(Context context, ViewGroup container, AdPluginObject plugin, boolean autoStart) {
        this.appContext = context.getApplicationContext();
        this.contextRef = new WeakReference<Context>(context);
        this.container = container;
        this.adPlugin = plugin;
        this.handler = new ProgressHandler(this);
        this.autoStart = autoStart;
    }

    public void setVideoCallback(IVideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    public final void setMuted(boolean mute) {
        // Acts only when a player exists and the state changes. If muted is already true,
        // setMuted(true) leaves the icon untouched; a new player still gets the state because
        // onPrepared calls setMute(muted).
        if (player != null && muted != mute) {
            player.setMute(mute);
            muted = mute;
            progressController.setMuteIcon(mute);
        }
    }

    public void startAuto() {
        if (stopped) {
            // Stop by user action, only by user to remove the stop.
            return;
        }

        long s = System.currentTimeMillis();

        // Only flow playback follows auto start and stop.
        if (mode != MODE_DETAIL) {
            startPlayback();
        }

        long elapsed = System.currentTimeMillis() - s;
        AdLog2.i("ccc", "auto start millis : " + elapsed);
    }

    public void stopAuto() {
        long s = System.currentTimeMillis();

        if (mode != MODE_DETAIL) {
            pausePlayback();
        }

        long elapsed = System.currentTimeMillis() - s;
        AdLog2.i("ccc", "auto stop millis : " + elapsed);
    }

    public boolean coverDismissable = false;

    /**
     * True only once coverDismissable is set, meaning the current player has rendered a frame, and
     * the controller then returns a nonzero value for the current position.
     */
    public boolean canDismissCover() {
        if (null != progressController && null != player) {
            int progress = 0;
            // Progress only counts once the first frame has been rendered.
            if (coverDismissable) {
                progress = progressController.updateProgress(player.getCurrentPosition());
            }

            AdLog2.i("NativeVideoAd", "canDismissCover:" + progress);
            if (progress != 0) {
                return true;
            }
        }

        return false;
    }

    public NativeAdListener getAdListener() {
        return adListener;
    }

    public MediaPlayerCore getPlayer() {
        return player;
    }

    public AdPluginObject getAdPlugin() {
        return adPlugin;
    }

    @Override
    public boolean isApolloInstall() {
        AdLog2.i("NativeVideoAd", "isApolloInstall");
        return false;
    }

    @Override
    public boolean isVid() {
        AdLog2.i("NativeVideoAd", "isVid");
        return false;
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public String getModeName() {
        return mode == MODE_SLIDE ? "flow" : "detail";
    }

    public boolean hasError() {
        return hasError;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public boolean isRendered() {
        return rendered;
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void onBufferingUpdate(int percent) {
        AdLog2.i("NativeVideoAd", "onBufferingUpdate : " + percent);
    }

    @Override
    public void onCompletion() {
        AdLog2.i("NativeVideoAd", "onCompletion");
        // The player restarts at once, so the ad loops. completed stays true from the first
        // completion on, since nothing here sets it back to false.
        if (player != null) {
            player.rePlay();
        }

        if (videoCallback != null) {
            videoCallback.onVideoPlayComplete();
        }
        completed = true;
    }

    @Override
    public boolean onError(int extra, int what, String cause) {
        // Marks the player broken so startDetailPlay rebuilds it. A decoder initialization failure
        // reaches errorListener at most once until onRenderedFirstFrame resets retryCount. The
        // first failure moves retryCount from 0 to 1 and notifies. A second failure finds 1 < 1
        // false and is reported only through videoCallback.
        hasError = true;
        AdLog2.i("NativeVideoAd", "onError i : " + extra + "   i1 : " + what + "   s : " + cause);

        if (videoCallback != null) {
            videoCallback.onVideoPlayFail(extra, cause);
        }

        if (cause != null) {
            if (cause.contains("MediaCodecRenderer$DecoderInitializationException")) {
                if (errorListener != null && retryCount < 1) {
                    retryCount++;
                    errorListener.onDecoderFailed();
                }
            }
        }
        return false;
    }

    @Override
    public void onMediaInfoBufferingEnd() {
        AdLog2.i("NativeVideoAd", "onMediaInfoBufferingEnd");
    }

    @Override
    public void onMediaInfoBufferingStart() {
        AdLog2.i("NativeVideoAd", "onMediaInfoBufferingStart");
    }

    @Override
    public void onPlayerPause() {
        AdLog2.i("NativeVideoAd", "onPlayerPause");
        // Stops the 300 ms progress poll that onPlayerPlay starts.
        if (handler != null) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }
    }

    @Override
    public void onPlayerPlay() {
        AdLog2.i("NativeVideoAd", "onPlayerPlay");
        if (handler != null) {
            // Starts the progress loop. Each MSG_UPDATE_PROGRESS reschedules itself in
            // ProgressHandler until a pause or release removes it.
            handler.sendMessage(handler.obtainMessage(MSG_UPDATE_PROGRESS));
        }
    }

    @Override
    public void onPrepared(int duration) {
        AdLog2.i("NativeVideoAd", "onPrepared : " + duration);
        // Reapplies the stored mute state to this player, because setMuted skips unchanged values.
        player.setMute(muted);
        player.setVideoLayout(1, 1.0F);

        // The area height is derived from the screen width through AdUtils.pxToDp. createPlayer
        // and onVideoSizeChanged use the same sizing.
        int videoWidth = AdUtils.getScreenWidth(appContext);
        int videoHeight = AdUtils.pxToDp(videoWidth);
        player.setVideoAreaSize(videoWidth, videoHeight);
    }

    @Override
    public void onRenderedFirstFrame() {
        hasError = false;
        // From here canDismissCover may report true. Each player.destroy call in this class is
        // preceded by clearing this flag.
        coverDismissable = true;
        AdLog2.i("NativeVideoAd", "onRenderedFirstFrame");
        if (videoCallback != null) {
            videoCallback.onVideoPlaySucc();
        }
        rendered = true;
        // A rendered frame re-arms the single decoder retry in onError.
        retryCount = 0;
        if (handler != null) {
            // Hides the cover at once instead of waiting for the progress poll.
            handler.sendMessage(handler.obtainMessage(MSG_DISMISS_IMAGE));
        }
    }

    @Override
    public void onSeekComplete() {
        AdLog2.i("NativeVideoAd", "onSeekComplete");
    }

    @Override
    public void onSeekTo(int seekMillis, int currPosition) {
        AdLog2.i("NativeVideoAd", "onSeekTo i : " + seekMillis + "   i1 : " + currPosition);

    }

    @Override
    public void onSurfaceChanged() {
        AdLog2.i("NativeVideoAd", "onSurfaceChanged");
        // Nudges the position forward through seekToNextSecond, which does nothing while the
        // position is still 0.
        seekToNextSecond();
    }

    @Override
    public void onVM3U8Info(int index, int total) {
        AdLog2.i("NativeVideoAd", "onVM3U8Info i : " + index + "   i1 : " + total);

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        AdLog2.i("NativeVideoAd", "onVideoSizeChanged i : " + width + "   i1 : " + height);

        if (handler != null) {
            // Also dismisses the cover, then resizes the video area with the same
            // screen-width-based sizing.
            handler.sendMessage(handler.obtainMessage(MSG_DISMISS_IMAGE));
        }

        int videoWidth = AdUtils.getScreenWidth(appContext);
        int videoHeight = AdUtils.pxToDp(videoWidth);
        player.setVideoAreaSize(videoWidth, videoHeight);
    }

    public void release() {
        // Unregisters from AdRegistry first, then destroys the player and the controller.
        AdRegistry.getInstance().unregister(adId, this);

        if (null != player) {
            coverDismissable = false;
            player.destroy();
        }

        if (progressController != null) {
            progressController.destroy();
        }

        if (handler != null) {
            // A null token removes every pending message, which ends the progress loop and any
            // delayed hide.
            handler.removeCallbacksAndMessages(null);
        }


        // With appContext null, later startDetailPlay and initFlowView calls return at once.
        appContext = null;
    }

    /**
     * Moves playback to a fresh unmuted player with a DetailControlView, resuming at the old
     * position. Unlike startDetailPlay, it does not pause, does not launch the activity and does
     * not set mode.
     */
    public void switchToDetail() {
        int currentPosition = 0;
        if (player != null) {
            try {
                // Detached first so the destroyed player leaves its old parent. A failure here is
                // ignored and the switch continues.
                ViewGroup playerParent = (ViewGroup) player.getParent();
                if (playerParent != null) {
                    playerParent.removeView(player);
                }
            } catch (Throwable e) {
            }

            currentPosition = player.getCurrentPosition();

            coverDismissable = false;
            player.destroy();
        }

        // Uses the plugin's video URL, not the urls passed to loadAd.
        createPlayer(null, adPlugin.getVideo().getUrl());

        progressController = new DetailControlView(appContext, this);
        player.addControllerView(progressController);
        setMuted(false);
        progressController.setPlayer(player);
        AdLog2.i("NativeVideoAd", "start play second");
        player.play(currentPosition);
    }

    public final void seekToNextSecond() {
        // Seeks to the current position + 1, or to 0 when that would reach the duration. With a
        // duration of 5000, position 4999 seeks to 0 and position 1000 seeks to 1001. Nothing
        // happens at position 0 or when there is no player.
        if (player != null && player.getCurrentPosition() > 0) {
            // Avoid invalid seeking.
            int position = 0;
            if (player.getCurrentPosition() + 1 >= player.getDuration()) {
            } else {
                position = player.getCurrentPosition() + 1;
            }
            player.seekTo(position);
        }
    }

    /**
     * Returns updateProgress's value for the current position, or 0 when the controller or player
     * is missing, and passes it to videoCallback. ProgressHandler calls this on every poll.
     */
    public int reportPercent() {
        int p = 0;
        if (progressController != null && player != null) {
            p = progressController.updateProgress(player.getCurrentPosition());

            if (videoCallback != null) {
                videoCallback.onVideoPlayPrecent(p);
            }
        }
        return p;
    }

    /**
     * Makes every ImageView child visible again. coverVisible is set only when at least one
     * exists, which lets MSG_DISMISS_IMAGE act again.
     */
    public void showImageViews() {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof ImageView) {
                    container.getChildAt(i).setVisibility(View.VISIBLE);
                    coverVisible = true;
                }
            }
        }
    }

    public final void startPlayback() {
        // On the first call, initFlowView replaces the loadAd player with a new one in the
        // container, then play(0) starts it from the beginning.
        if (firstPlay) {
            initFlowView();
            player.play(0);
            AdLog2.i("ccc", "start play");
            firstPlay = false;
        }

        if (player != null) {
            player.start();

            if (progressController != null) {
                progressController.setPlayIcon(false);
            }

            if (handler != null) {
                // Controls are hidden on every start, and the seek that follows nudges the
                // position forward by one.
                handler.sendMessage(handler.obtainMessage(MSG_HIDE_CONTROLS));
            }

            seekToNextSecond();
        }
    }

    public final void pausePlayback() {
        if (player != null) {
            // Cancelling a pending hide keeps the controls shown while paused, for example after a
            // control_bg tap has scheduled the 2000 ms hide.
            if (player.isPlaying()) {
                player.pause();
            }

            if (progressController != null) {
                progressController.setPlayIcon(true);
            }

            if (handler != null) {
                handler.removeMessages(MSG_HIDE_CONTROLS);
            }
        }
    }

    public void startDetailPlay() {
        // Clears a user stop, then hands playback to the detail screen. That means a new
        // DetailControlView, a rebuilt player if the last one errored, and an unmuted player
        // paused at its position. AdVideoDetailActivity is then launched with adId.
        stopped = false;
        if (appContext == null) {
            return;
        }

        progressController = new DetailControlView(appContext, this);
        // Destroy broken player.
        if (hasError) {
            if (player != null) {
                coverDismissable = false;
                player.destroy();
            }

            createPlayer(null, adPlugin.getVideo().getUrl());
        }

        if (player != null) {
            try {
                // Only a player still at position 0 is told to play from the start. Exceptions
                // thrown by the player here are ignored.
                if (player.getCurrentPosition() == 0) {
                    player.play(0);
                }
            } catch (Throwable e) {
            }

            player.addControllerView(progressController);

            setMuted(false);
            progressController.setPlayer(player);

            try {
                // Paused before the launch. If the launch throws or the context is gone, the
                // launch is skipped but mode still becomes detail.
                player.pause();

                if (contextRef != null) {
                    Context c = contextRef.get();
                    if (c != null) {
                        AdVideoDetailActivity.launch(c, adId);
                    }
                }

            } catch (Throwable e) {
            }

            mode = MODE_DETAIL;
        }
    }

    public void initFlowView() {
        if (appContext == null) {
            return;
        }

        // Only the top_brand_ads placement shows a mute button in flow mode.
        boolean withMuteIcon = "top_brand_ads".equals(adPlugin.getPlacement_id());

        progressController = new FlowControlView(appContext, this, withMuteIcon);

        // Position of the outgoing player. It is passed to play on the new one so a rebuild
        // resumes where it left off.
        int currentPosition = 0;
        if (player != null) {
            currentPosition = player.getCurrentPosition();

            coverDismissable = false;
            player.destroy();
        }

        createPlayer(null, adPlugin.getVideo().getUrl());
        if (player != null) {
            player.addControllerView(progressController);

            // New flow players start muted.
            setMuted(true);
            progressController.setPlayer(player);

            try {
                // Keeps ImageView children visible as the cover and removes every other child,
                // such as a previous player. The i-- makes up for the shift after a removal:
                // removing child 1 of 3 makes the old child 2 the new child 1.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View v = null;
                    try {
                        v = container.getChildAt(i);
                    } catch (Throwable e) {
                    }
                    if (v instanceof ImageView) {
                        v.setVisibility(View.VISIBLE);
                        coverVisible = true;
                    } else {
                        if (v != null) {
                            container.removeView(v);
                            i--;
                        }
                    }
                }

                // Index 0 draws the player beneath the cover images, which ProgressHandler hides
                // once playback shows frames.
                container.addView(player, 0);
            } catch (Throwable e) {
            }


            mode = MODE_SLIDE;

            // While a user stop is in place, the new player is left unstarted.
            if (!stopped) {
                player.play(currentPosition);
            }
        }
    }


    /**
     * The tap is recorded in stopped so that auto start does not undo a user pause.
     */
    public final void togglePlay() {
        if (player != null) {
            if (player.isPlaying()) {
                stopped = true;
                pausePlayback();
            } else {
                stopped = false;
                startPlayback();
            }
        }
    }

    public void loadAd(MediaPlayerCore basePlayer, String adId, String... urls) {
        this.adId = adId;
        // A given basePlayer is reused; otherwise a new player is built from urls.
        createPlayer(basePlayer, urls);

        AdRegistry.getInstance().register(this.adId, this);

        // Keeps only ImageView children. The i-- keeps the index on the child that slid into the
        // removed slot.
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = null;
            try {
                v = container.getChildAt(i);
            } catch (Throwable e) {
            }
            if (v != null && !(v instanceof ImageView)) {
                container.removeView(v);
                i--;
            }
        }
    }

    public final void createPlayer(MediaPlayerCore basePlayer, String... url) {
        // Whether the player is new or supplied, this ad becomes its callback and an EXO-type core
        // is created.
        if (basePlayer == null) {
            player = new MediaPlayerCore(appContext);
            if (url != null) {
                player.setMediaUrl(url);
            }
        } else {
            player = basePlayer;
        }

        player.setMediaPlayerCallback(this);
        player.createPlayer(PlayerUtils.TYPE_EXO, 1);

        int videoWidth = AdUtils.getScreenWidth(appContext);
        int videoHeight = AdUtils.pxToDp(videoWidth);
        player.setVideoAreaSize(videoWidth, videoHeight);
    }

    public void setControlsVisible(boolean show) {
        // Skips repeats so the controller only sees changes. progressController must already
        // exist.
        if (controlsVisible == show) {
            return;
        }

        progressController.setControlsVisible(show);
        controlsVisible = show;
    }

    public void setAdListener(NativeAdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void onControlClick(View v) {
        if (v == null) {
            return;
        }

        if (v.getId() == R.id.control_layout) {
            if (videoCallback != null) {
                videoCallback.onVideoAdClick(v);
            } else {
                startDetailPlay();
            }
        } else if (v.getId() == R.id.iv_mute) {
            if (player != null) {
                boolean mute = !muted;
                setMuted(mute);
            }
        } else if (v.getId() == R.id.iv_play) {
            togglePlay();
        } else if (v.getId() == R.id.control_bg) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(!controlsVisible ? MSG_SHOW_CONTROLS : MSG_HIDE_CONTROLS));
            }
        }
    }

    public interface DecoderErrorListener {
        void onDecoderFailed();
    }

    public void setErrorListener(DecoderErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void onStop() {
        PlayerEvents.notifyPrepare(this);
    }

    @Override
    public void onIndexReady(EncryptIndex index) {
        PlayerEvents.notifyIndex(this, index);
    }

    @Override
    public void onPositionChanged(long position) {
        PlayerEvents.notifySeek(this, position);
    }

    @Override
    public void onInfoChanged(boolean isDecoder, PlayerStats stats) {
        PlayerEvents.notifyInfo(this, isDecoder, stats);
    }

    @Override
    public void onMessage(boolean isError, String message) {
        PlayerEvents.notifyMessage(this, isError, message);
    }

    @Override
    public void onTimeUpdate(int id) {
        PlayerEvents.notifyProgress(this, id);
    }

}
