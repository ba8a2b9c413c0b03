/*
 * Receives a player's lifecycle, timing, buffering, seek, rendering and error events, along with
 * the encrypted index and stats info, so a host can follow playback. onError returns a boolean
 * result. isVid and isApolloInstall work the other way, letting the player ask the host.
 */
package app.player2;

import com.ixnobex.library.encrypt.EncryptIndex;

import player.format.PlayerStats;

public interface PlayerListener {
    void onPrepared(int duration);

    void onTimeUpdate(int position);

    void onBufferingUpdate(int percent);

    void onVideoSizeChanged(int width, int height);

    void onSeekTo(int seekMillis, int currPosition);

    void onCompletion();

    void onStop();

    void onVM3U8Info(int index, int total);

    void onIndexReady(EncryptIndex encryptIndex);

    void onMessage(boolean bufferereMillis, String msg);

    void onInfoChanged(boolean bufferereMillis, PlayerStats info);

    void onSurfaceChanged();

    void onPlayerPlay();

    void onPlayerPause();

    void onRenderedFirstFrame();

    boolean onError(int what, int extra, String msg);

    void onSeekComplete();

    void onMediaInfoBufferingStart();

    void onMediaInfoBufferingEnd();

    void onPositionChanged(long duration);

    boolean isVid();

    boolean isApolloInstall();
}
