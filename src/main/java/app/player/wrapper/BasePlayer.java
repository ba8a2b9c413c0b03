package app.player.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.ixnobex.library.player.IPlayer;

import java.util.Map;

import player.format.FormatInfo;
import player.format.PlayerStats;

/**
 * Base of the players that play through a page in a WebContainer (player type 2001, driven by
 * HandlerPlayer). It holds the listeners and the position and duration the page last reported,
 * and turns the IPlayer calls into the page player's own operations below.
 */
public abstract class BasePlayer implements IPlayer {

    public Context context;
    public WebContainer webContainer;
    public int position;
    public int duration;

    public PreparedListener preparedListener;
    public InfoListener infoListener;
    public ResultListener resultListener;
    public PlayerEventListener eventListener;
    public RenderCallback renderCallback;
    public DestroyCallback destroyCallback;

    public BasePlayer(Context context, WebContainer webContainer) {
        this.context = context;
        this.webContainer = webContainer;
    }

    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        this.infoListener = listener;
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public void setPlayerEventListener(PlayerEventListener listener) {
        this.eventListener = listener;
    }

    public void setRenderCallback(RenderCallback callback) {
        this.renderCallback = callback;
    }

    public void setDestroyCallback(DestroyCallback callback) {
        this.destroyCallback = callback;
    }

    public View getView() {
        return webContainer != null ? webContainer.getView() : null;
    }

    /**
     * A player whose page is not on screen is suspended: it loads but does not report itself
     * as playing.
     */
    public boolean isSuspended() {
        View view = getView();
        return view == null || !view.isShown();
    }

    public void clearState() {
        position = 0;
        duration = 0;
    }

    public void stopPlayback() {
        position = 0;
    }

    /**
     * Leaves the page, so the next video loads it anew.
     */
    public void releaseAll() {
        if (webContainer != null) {
            webContainer.stop();
        }
    }

    // The page player's own operations.

    public abstract void setUrl(String url, Map<String, String> params);

    public abstract void setVideoId(String[] videoIds);

    public abstract void onExtraParams(Map<String, String> params);

    public abstract int getBufferPercent();

    public abstract void focusView();

    public abstract void resetPlayer();

    public abstract boolean isActive();

    public abstract void onStop();

    public abstract void detach();

    public abstract void setBackgroundColor(int color);

    public abstract int getPlayerType();

    public abstract void onVideoSizeChanged(int width, float scale);

    public abstract Bitmap getThumbnail();

    public abstract void setMute(boolean mute);

    public abstract void setPlaybackRate(float rate);

    public abstract void setLoop(boolean loop);

    // IPlayer, as the other players read its calls.

    /**
     * Keeps the ids and plays the first.
     */
    @Override
    public void setDataSources(String[] sources) {
        if (sources == null || sources.length == 0) {
            return;
        }
        setVideoId(sources);
        setUrl(sources[0], null);
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        onExtraParams(headers);
    }

    /**
     * Sets the colour behind the page (the mask shown until playback starts).
     */
    @Override
    public void setMaskColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * The page prepares the video itself once its sources are set.
     */
    @Override
    public void prepare() {
    }

    /**
     * Tears the player down; the destroy callback hears of it.
     */
    @Override
    public void release() {
        detach();
        if (destroyCallback != null) {
            destroyCallback.onDestroy();
        }
    }

    @Override
    public void reset() {
        resetPlayer();
    }

    @Override
    public void requestViewFocus() {
        focusView();
    }

    @Override
    public void stop() {
        stopPlayback();
    }

    /**
     * Plays the video again from its start.
     */
    @Override
    public void replay() {
        resetPlayer();
        start();
    }

    /**
     * Called when playback completes or the player is attached anew: the page stops playing.
     */
    public void onAttach() {
        pause();
    }

    /**
     * Sets the mask colour, as setMaskColor does.
     */
    public void setMode(int color) {
        setBackgroundColor(color);
    }

    @Override
    public boolean isInPlaybackState() {
        return isActive();
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        setLoop(autoPlay);
    }

    @Override
    public void setMuted(boolean mute) {
        setMute(mute);
    }

    @Override
    public void setSpeed(float speed) {
        setPlaybackRate(speed);
    }

    @Override
    public void setVideoLayout(int mode, float scale) {
        onVideoSizeChanged(mode, scale);
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getVideoHeight() {
        return getLoadingPercentage();
    }

    @Override
    public int getPlayState() {
        return getPlayerType();
    }

    @Override
    public int getBufferPercentage() {
        return getBufferPercent();
    }

    @Override
    public Bitmap getSnapshot() {
        return getThumbnail();
    }

    /**
     * A page reports no format or playback statistics.
     */
    @Override
    public FormatInfo getVideoFormat() {
        return null;
    }

    @Override
    public PlayerStats getMediaStats() {
        return null;
    }

    @Override
    public FormatInfo getAudioFormat() {
        return null;
    }
}
