package app.player2;

import com.ixnobex.library.encrypt.EncryptIndex;

import player.format.PlayerStats;

/**
 * Combines playback commands (prepare, seek, pause, resume, stop, setSpeed) with engine callbacks.
 * getCurrState reports the current state as an int.
 */
public interface PlayerController {
    void prepare();

    void setInfo(boolean flag, PlayerStats emaInfo);

    void setMessage(boolean flag, String msg);

    void setIndex(EncryptIndex encryptIndex);

    void setSpeed(int speed);

    void seek(long sampleOffset);

    void stop();

    void pause();

    void resume();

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
