package app.player.wrapper;

import android.view.View;

import com.ixnobex.library.player.IPlayer;

/**
 * Every event a web player (YouTubePlayer) reports to its HandlerPlayer. The player calls the
 * IPlayer listener methods; each is passed on to the event of this interface it stands for.
 */
public interface PlayerListener extends IPlayer.PreparedListener, IPlayer.ResultListener, IPlayer.InfoListener,
        IPlayer.DestroyCallback, IPlayer.PlayerEventListener, IPlayer.RenderCallback {
    boolean onPrepared(IPlayer iPlayer, boolean isPlaying);

    void onPause(IPlayer iPlayer);

    void onPlay(IPlayer iPlayer);

    void onStart(IPlayer iPlayer);

    void onBufferingUpdate(int percent);

    void onDestroy();

    void onMediaInfoBufferingEnd();

    void onMediaInfoBufferingStart();

    void onRenderedFirstFrame();

    void onCompletion(IPlayer iPlayer);

    boolean onError(IPlayer iPlayer, int what, Object extra);

    void onEnterFullScreen(View view);

    void onExitFullScreen();

    /** The first state change of a requested video: it is prepared. */
    @Override
    default boolean onResult(IPlayer player, boolean state) {
        return onPrepared(player, state);
    }

    /** The video ended. */
    @Override
    default void onPrepared(IPlayer player) {
        onCompletion(player);
    }

    @Override
    default boolean onInfo(IPlayer player, int what, Object data) {
        return onError(player, what, data);
    }

    /** Sent by start(). */
    @Override
    default void onPlayEnded(IPlayer player) {
        onStart(player);
    }

    /** The page reports it is playing. */
    @Override
    default void onPlayPaused(IPlayer player) {
        onPlay(player);
    }

    /** The page reports it is paused. */
    @Override
    default void onPlayStarted(IPlayer player) {
        onPause(player);
    }

    @Override
    default void onRenderView(View view) {
        onEnterFullScreen(view);
    }

    @Override
    default void onRenderStart() {
        onExitFullScreen();
    }
}
