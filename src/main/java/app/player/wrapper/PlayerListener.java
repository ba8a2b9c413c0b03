package app.player.wrapper;

import android.view.View;

import com.ixnobex.library.player.IPlayer;

/**
 * Every event a CorePlayer reports to its HandlerPlayer.
 */
public interface PlayerListener {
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
}
