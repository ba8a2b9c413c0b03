package app.player2;

import com.ixnobex.library.encrypt.EncryptIndex;

import player.format.PlayerStats;

/**
 * The engine callbacks a player hands to its host (first frames, transfer, tracks, index, progress, position,
 * web view play and pause, buffering, completion, errors).
 * getCurrState reports the current state as an int.
 */
public interface PlayerController {
    void onAudioRenderedFirstFrame();

    void onTracksChanged(boolean flag, PlayerStats emaInfo);

    void onTransferStart(boolean flag, String msg);

    void onIndexReady(EncryptIndex encryptIndex);

    void onTimeUpdate(int percent);

    void onPositionChanged(long sampleOffset);

    void onRenderedFirstFrame();

    void onWebViewPause();

    void onWebViewPlaying();

    boolean isVid();

    boolean isApolloInstall();

    void onBufferingUpdate(int percent);

    void onPrepared(int duration);

    void onVM3U8Info(int position, int total);

    void onMediaInfoBufferingStart();

    void onMediaInfoBufferingEnd();

    void onCompletion();

    void onSeekComplete();

    void onVideoSizeChanged(int width, int height);

    boolean onError(int what, int extra, String extraDescription);

    int getCurrState();

    void onSurfaceChanged();
}
