/*
 * Renders video on a SurfaceView that fills its FrameLayout parent and forwards the holder's life
 * cycle to a VideoLayoutCallback. Creation marks the surface ready and calls play, a change
 * records the new size and reports it, and destruction clears readiness and calls pause. create
 * registers for holder events; release unregisters and drops the callback. Measuring,
 * configuration changes and detaching are also reported while a callback is set.
 */
package com.ixnobex.library.player.surface;

import android.content.Context;
import android.content.res.Configuration;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import video.layout.RenderView;
import video.layout.VideoLayoutCallback;

/**
 * Surface type 0: a SurfaceView whose holder events start (created), resize (changed) and stop
 * (destroyed) playback through the layout callback.
 */
public class VideoSurfaceView extends SurfaceView implements RenderView, SurfaceHolder.Callback {

    public VideoLayoutCallback callback;
    public boolean surfaceReady;
    public int surfaceWidth;
    public int surfaceHeight;

    public VideoSurfaceView(Context context) {
        super(context);
        // setSurfaceParams later keeps these params and changes only their size and top margin.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public int getSurfaceType() {
        return 0;
    }

    @Override
    public View getSurfaceView() {
        return this;
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return getHolder();
    }

    @Override
    public void setCallBack(VideoLayoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void create() {
        getHolder().addCallback(this);
    }

    @Override
    public void release() {
        getHolder().removeCallback(this);
        // Dropped after unregistering, so later view events such as measure or detach reach no
        // callback.
        callback = null;
    }

    @Override
    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Fixes the surface buffer to the video size, which can differ from the view's size;
        // resetSize makes it follow the layout again.
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    @Override
    public void resetSize() {
        getHolder().setSizeFromLayout();
    }

    @Override
    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    @Override
    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    @Override
    public void setSurfaceParams(int top, int width, int height) {
        SurfaceParams.apply(this, top, width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The callback sees the measure specs before the view measures itself with them.
        if (callback != null) {
            callback.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (callback != null) {
            callback.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (callback != null) {
            callback.onSurfaceDetached();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set before play, so a callback that checks isSurfaceReady sees true.
        surfaceReady = true;
        if (callback != null) {
            callback.play();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder's reported pixel size is stored before onSurfaceChanged, so the callback can
        // read it through the getters.
        surfaceWidth = width;
        surfaceHeight = height;
        if (callback != null) {
            callback.onSurfaceChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (callback != null) {
            callback.pause();
        }
    }
}
