/*
 * Defines the contract that playback engines implement. A source is set from an array of URIs plus
 * a string map and prepared asynchronously. The player is then driven with start, pause, seek,
 * stop, reset and release, and it reports position and duration as ints. Video is drawn to either
 * a SurfaceHolder or a TextureView. Everything the engine reports flows back through the nested
 * single-purpose listener interfaces. That covers preparation, first frame and size changes,
 * buffering, errors, format changes, position ticks and encryption indexes. Several of these
 * listeners pass the reporting player, so one listener can serve more than one instance.
 */
package app.video.player;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.google.android.exoplayer2.Format;
import com.ixnobex.library.encrypt.EncryptIndex;

import java.util.Map;

import player.format.FormatInfo;
import player.format.PlayerStats;

public interface MediaPlayer {

    /**
     * Evaluated once when the interface is first initialised; createType returns 3 whatever the
     * SDK level, so TYPE is 3 on every device.
     */
    int TYPE = createType();
    static int createType() {
        int sdkInt = Build.VERSION.SDK_INT;
        return 3;
    }

    /**
     * Declared to throw any Exception, so callers must handle failures from opening the given
     * sources.
     */
    void setDataSource(Uri[] uris, Map<String, String> map) throws Exception;

    void reset();

    void release();

    void start();

    void pause();

    void stop();
    void setLooping(boolean looping);

    void seekTo(int mCurrentPosition);

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    int getBufferedPercentage();

    void setDisplay(SurfaceHolder holder);

    void setTextureView(TextureView view);

    void setCompletionListener(CompletionListener listener);

    void setVideoSizeListener(VideoSizeListener listener);

    void setPrepareListener(PrepareListener listen);

    void setStartListener(StartListener listener);

    void setErrorListener(ErrorListener listener);

    void setSeekCompleteListener(SeekCompleteListener listener);

    void setBufferingListener(BufferingListener listener);

    void setInfoListener(InfoListener infoListener);

    void setEventListener(EventListener listener);

    void setEncryptIndexListener(EncryptIndexListener listener);

    void setPositionListener(PositionListener mPositionListener);

    void setMute(boolean mute);

    void setVolume(float volume);

    void setPreload(boolean isFirstPlayer);

    void setAudioStreamType(int valueByKey);

    int getVideoWidth();

    int getVideoHeight();

    PlayerStats getMediaStats();

    void prepareAsync();

    int getState();

    FormatInfo getCurrentFormat();

    FormatInfo getVideoFormat();
    void setScreenOnWhilePlaying(boolean b);

    Bitmap getFrame(String originalPath, long frameTime);

    interface CompletionListener {
        void onCompletion(MediaPlayer mediaPlayer, int playType);
    }

    interface SeekCompleteListener {
        /**
         * Seek completion arrives through this method named onPrepared; it belongs to a separate
         * type from PrepareListener, so registering one never triggers the other.
         */
        void onPrepared(MediaPlayer mp);
    }

    interface BufferingListener {
        void onBufferingUpdate(int percent);
    }

    interface InfoListener {
        void onInfo(MediaPlayer mediaPlayer, int type, int extra, int gear);
    }

    interface StartListener {
        void onStart(MediaPlayer mp);
    }

    interface ErrorListener {
        boolean onError(MediaPlayer mediaPlayer, int what, int extra, String errorMsg);
    }


    interface VideoSizeListener {
        void onRenderedFirstFrame();
        void onVideoSizeChanged(int width, int height);
    }

    interface PrepareListener {
        void onPrepared(MediaPlayer mp);
    }


    interface EventListener {
        void onVideoOutputFormatChanged();
        void onAudioOutputFormatChanged();
        boolean onEvent(MediaPlayer mediaPlayer, int what, int extra);

        void onVideoInputFormatChanged(Format lastVideoFormat);
        void onFirstTransferStart(boolean isNetwork, String scheme);
        void onStatusChanged(boolean ready, PlayerStats stats);
    }

    interface PositionListener {
        void onPosition(long mPositionMs);
    }

    interface EncryptIndexListener{
        void onEncryptIndex(EncryptIndex mIndex);
    }
}
