/*
 * Abstract IPlayer base holding a Context, six listener slots and the cached position and duration
 * it reports. prepare zeroes both cached values, notifies the destroy listener, then drops every
 * listener, so listeners must be set again after each prepare. The stats, format and stop calls
 * forward to PlayerHelper. Subclasses supply the rest of IPlayer and may override the empty attach
 * and detach hooks.
 */
package app.player2;

import android.content.Context;

import com.ixnobex.library.player.IPlayer;

import player.format.FormatInfo;
import player.format.PlayerStats;

public abstract class BasePlayer implements IPlayer {
    public Context context;

    /**
     * Each setter stores into the field whose name it carries, whatever its parameter type.
     */
    public PreparedListener errorListener;
    public InfoListener stateListener;
    public ResultListener progressListener;
    public PlayerEventListener bufferListener;
    public DestroyCallback destroyListener;
    public RenderCallback seekListener;

    /**
     * getCurrentPosition and getDuration return these as they are. In this class only prepare
     * writes them, setting both to 0.
     */
    public int currentPosition = 0;
    public int duration = 0;

    public void onAttach() {
    }

    public void onDetach() {
    }

    public BasePlayer(Context context) {
        this.context = context;
    }

    public void setProgressListener(ResultListener resultListener) {
        this.progressListener = resultListener;
    }

    public void setStateListener(InfoListener infoListener) {
        this.stateListener = infoListener;
    }

    public void setErrorListener(PreparedListener preparedListener) {
        this.errorListener = preparedListener;
    }

    public void setSeekListener(RenderCallback renderCallback) {
        this.seekListener = renderCallback;
    }

    public void setDestroyListener(DestroyCallback destroyCallback) {
        this.destroyListener = destroyCallback;
    }

    public void setBufferListener(PlayerEventListener playerEventListener) {
        this.bufferListener = playerEventListener;
    }

    @Override
    public void prepare() {
        currentPosition = 0;
        duration = 0;
        // Copied to a local so the null check and the call see the same reference.
        DestroyCallback listener = destroyListener;
        if (listener != null) {
            listener.onDestroy();
        }
        // Runs after the destroy callback so that callback still fires; afterwards every listener
        // slot is null.
        clearListeners();
    }

    @Override
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public PlayerStats getMediaStats() {
        return PlayerHelper.getInfo(this);
    }

    @Override
    public void stop() {
        // Nothing is stopped here; the only effect is passing this player to PlayerHelper.attach.
        PlayerHelper.attach(this);
    }

    @Override
    public FormatInfo getAudioFormat() {
        return PlayerHelper.getStatus(this);
    }

    @Override
    public FormatInfo getVideoFormat() {
        return PlayerHelper.getPlaybackStatus(this);
    }

    public final void clearListeners() {
        this.stateListener = null;
        this.errorListener = null;
        this.progressListener = null;
        this.bufferListener = null;
        this.seekListener = null;
        this.destroyListener = null;
    }
}
