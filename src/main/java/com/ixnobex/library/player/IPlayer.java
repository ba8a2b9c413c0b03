/*
 * Declares a media player abstraction. Callers give it data sources and request headers, drive it
 * through prepare, start, pause, seek, stop, reset and release, and query position, duration,
 * video size, buffering, play state and track formats. Nested callback interfaces let an
 * implementation report preparation, results, info events, rendering and playback events back to
 * the caller.
 */
package com.ixnobex.library.player;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import player.format.FormatInfo;
import player.format.PlayerStats;

public interface IPlayer {

    /**
     * getPlayState returns an int rather than a PlayState, so this interface does not itself tie
     * that method's values to these constants.
     */
    enum PlayState {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED,
        NONE
    }

    void setDataSources(String[] sources);

    void setHeaders(Map<String, String> headers);

    /**
     * Sets the colour that masks the player's surface or page; 0 clears the mask.
     */
    void setMaskColor(int color);

    void start();

    void prepare();

    void pause();

    void release();

    void reset();

    void requestViewFocus();

    void stop();

    void replay();

    boolean isInPlaybackState();

    void setAutoPlay(boolean autoPlay);

    boolean isPlaying();

    void setMuted(boolean mute);

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getLoadingPercentage();

    int getVideoHeight();

    int getSurfaceType();

    int getPlayState();

    void setSpeed(float speed);

    int getBufferPercentage();

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);


    void setVideoLayout(int mode, float scale);

    boolean seekTo(int msec);

    /**
     * The video track's format; getAudioFormat gives the audio track's.
     */
    FormatInfo getVideoFormat();

    /**
     * 获取播放数据相关统计器
     */
    PlayerStats getMediaStats();

    FormatInfo getAudioFormat();

    Bitmap getSnapshot();

    interface PreparedListener {
        void onPrepared(IPlayer player);
    }

    /**
     * ResultListener and InfoListener both return a boolean from their callback, and this
     * interface does not define what true or false means to the implementation that calls them.
     */
    interface ResultListener {
        boolean onResult(IPlayer player, boolean state);
    }

    interface InfoListener {
        boolean onInfo(IPlayer player, int what, Object data);
    }

    interface DestroyCallback {
        void onDestroy();
    }

    interface PlayerEventListener {
        void onRenderedFirstFrame();

        void onMediaInfoBufferingStart();

        void onMediaInfoBufferingEnd();

        void onBufferingUpdate(int percent);

        void onPlayStarted(IPlayer player);

        void onPlayPaused(IPlayer player);

        void onPlayEnded(IPlayer player);

    }

    interface RenderCallback {
        void onRenderView(View view);
        void onRenderStart();
    }

    /**
     * A marker interface with no methods, so implementing it adds no behaviour and only makes a
     * type check possible.
     */
    interface PlayerMarker {
    }
}
