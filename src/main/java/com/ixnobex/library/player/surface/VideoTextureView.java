/*
 * A full-size TextureView that acts as a render surface and passes its texture and view events to
 * a VideoLayoutCallback. create() registers the view as its own SurfaceTextureListener. When the
 * texture becomes available, the view records the size, marks the surface ready and calls play().
 * Later size changes update the stored size and call onSurfaceChanged(), and destruction clears
 * readiness and calls pause(). release() unregisters the listener and drops the callback, so no
 * further texture events reach it.
 */
package com.ixnobex.library.player.surface;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import video.layout.RenderView;
import video.layout.VideoLayoutCallback;

/**
 * Surface type 1: a TextureView whose texture events start, resize and stop playback through the
 * layout callback. A view turned by 90 or 270 degrees counts as rotated.
 */
public class VideoTextureView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {

    /**
     * Receives measure, configuration, detach and texture events. It may be null before
     * setCallBack or after release, so each use is null-checked.
     */
    public VideoLayoutCallback callback;
    /**
     * True only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
     */
    public boolean surfaceReady;
    /**
     * Width and height from the latest texture callback, 0 until the texture first becomes
     * available.
     */
    public int surfaceWidth;
    public int surfaceHeight;

    public VideoTextureView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public boolean isRotated() {
        // Truncates the float rotation to int and folds it into 0..359, since Java's % can return
        // negatives: -90 gives -90, then 270, then 270, so the view counts as rotated; 450 gives
        // 90.
        int rotation = ((int) getRotation() % 360 + 360) % 360;
        return rotation == 90 || rotation == 270;
    }

    @Override
    public int getSurfaceType() {
        return 1;
    }

    /**
     * A TextureView draws no background and, from Android 7 on, throws when one is set. The player
     * masks its surface through the background (IPlayer.setMaskColor), so here the mask is dropped.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    public View getSurfaceView() {
        return this;
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        // A TextureView has no SurfaceHolder, so this is always null.
        return null;
    }

    @Override
    public void setCallBack(VideoLayoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void create() {
        setSurfaceTextureListener(this);
    }

    @Override
    public void release() {
        setSurfaceTextureListener(null);
        callback = null;
    }

    @Override
    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    @Override
    public void setVideoSize(int width, int height) {
        // The size arguments are ignored; the new layout pass reaches callback.onMeasure, which
        // does the sizing.
        requestLayout();
    }

    @Override
    public void resetSize() {
        requestLayout();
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
        if (callback != null) {
            // The callback sees the specs before the TextureView measures with those same specs.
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
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceReady = true;
        surfaceWidth = width;
        surfaceHeight = height;
        if (callback != null) {
            callback.play();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (callback != null) {
            callback.onSurfaceChanged();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceReady = false;
        if (callback != null) {
            callback.pause();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
