package app.player.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import app.video.player.core.wrapper.engine.MediaEngine;

import java.util.Map;

/**
 * Stand-in for the web video player that HandlerPlayer drives (player type 2001): it keeps the
 * page's playback state in a MediaEngine and reports each step to the PlayerListener the way the
 * page's events would. Method names follow HandlerPlayer's calls: hasFeature seeks, release
 * replays from the start, prepare tears down, setMode sets the mask colour and setChannelVolume
 * the video layout. Listener calls pass no IPlayer; HandlerPlayer ignores it.
 */
public class CorePlayer {
    public Context context;
    public MediaEngine engine;
    public PlayerListener preparedListener;
    public PlayerListener infoListener;
    public PlayerListener resultListener;
    public PlayerListener eventListener;
    public PlayerListener renderCallback;
    public PlayerListener destroyCallback;
    public String[] urls;
    public Map<String, String> headers;
    public boolean ready;
    public boolean autoPlay;
    public boolean muted;
    public float speed = 1f;
    public int videoLayout;

    public CorePlayer(Context context, MediaEngine engine) {
        this.context = context;
        this.engine = engine;
    }

    public void setPreparedListener(PlayerListener listener) {
        this.preparedListener = listener;
    }

    public void setInfoListener(PlayerListener listener) {
        this.infoListener = listener;
    }

    public void setResultListener(PlayerListener listener) {
        this.resultListener = listener;
    }

    public void setPlayerEventListener(PlayerListener listener) {
        this.eventListener = listener;
    }

    public void setRenderCallback(PlayerListener listener) {
        this.renderCallback = listener;
    }

    public void setDestroyCallback(PlayerListener listener) {
        this.destroyCallback = listener;
    }

    public View getView() {
        return engine.getView();
    }

    public boolean isSupported() {
        return true;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setDataSources(String[] urls) {
        this.urls = urls;
        if (urls == null || urls.length == 0) {
            if (resultListener != null) {
                resultListener.onError(null, 1, null);
            }
            return;
        }
        engine.load(0);
        ready = true;
        if (eventListener != null) {
            eventListener.onStart(null);
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(null, autoPlay);
        }
        if (autoPlay) {
            start();
        }
    }

    /** Reports the loaded share through onBufferingUpdate, as the page answers such a query. */
    public int getLoadedFraction() {
        int percent = ready ? 100 : 0;
        if (eventListener != null) {
            eventListener.onBufferingUpdate(percent);
        }
        return percent;
    }

    public void start() {
        if (!ready) {
            return;
        }
        boolean first = engine.position == 0 && !engine.playing;
        engine.play();
        if (first && renderCallback != null) {
            renderCallback.onRenderedFirstFrame();
        }
        if (eventListener != null) {
            eventListener.onPlay(null);
        }
    }

    public void pause() {
        engine.pause();
        if (eventListener != null) {
            eventListener.onPause(null);
        }
    }

    public void stop() {
        engine.pause();
    }

    public boolean hasFeature(int msec) {
        if (!ready) {
            return false;
        }
        engine.seek(msec);
        return true;
    }

    public void release() {
        if (!ready) {
            return;
        }
        engine.seek(0);
        start();
    }

    public void prepare() {
        engine.pause();
        ready = false;
        urls = null;
        if (destroyCallback != null) {
            destroyCallback.onDestroy();
        }
    }

    public void onAttach() {
        engine.pause();
    }

    public void setMode(int color) {
        getView().setBackgroundColor(color);
    }

    public void setChannelVolume(int mode, float zoom) {
        this.videoLayout = mode;
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        getView().setLayoutParams(params);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isLooping() {
        return ready;
    }

    public boolean isPlaying() {
        return engine.playing;
    }

    public int getPlayState() {
        return 2001;
    }

    public int getDuration() {
        return engine.duration;
    }

    public int getCurrentPosition() {
        return engine.getPosition();
    }

    public int getBufferedDuration() {
        return ready ? 100 : 0;
    }

    public Bitmap getSnapshot() {
        View view = getView();
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
