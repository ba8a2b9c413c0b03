package app.video.player.core.wrapper.engine;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the web page engine that plays web videos: it owns the view the page would draw
 * into and keeps the playback clock (position, duration, playing) that the page would report.
 */
public class MediaEngine {
    public View view;
    public boolean playing;
    public long startedAt;
    public int position;
    public int duration;

    public MediaEngine(Context context) {
        this.view = new FrameLayout(context);
    }

    public View getView() {
        return view;
    }

    public void load(int duration) {
        this.duration = duration;
        this.position = 0;
        this.playing = false;
    }

    public void play() {
        if (!playing) {
            playing = true;
            startedAt = System.currentTimeMillis();
        }
    }

    public void pause() {
        position = getPosition();
        playing = false;
    }

    public void seek(int msec) {
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        startedAt = System.currentTimeMillis();
    }

    public int getPosition() {
        if (!playing) {
            return position;
        }
        int now = position + (int) (System.currentTimeMillis() - startedAt);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public boolean isEnded() {
        return duration > 0 && getPosition() >= duration;
    }
}
