/*
 * A FrameLayout that holds one TrackInfo and reports its window lifecycle to the ExposeTracker
 * singleton. Attach, detach, view visibility changes and window focus changes each call the
 * superclass handler first and then pass the current trackInfo to the tracker. setTrackInfo links
 * the info back to this view. clearTrackInfo drops the info, and unregisterTrack hands it to
 * trackExpose on demand.
 */
package com.mobile.indiapp.track.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.track.ExposeTracker;
import app.track.callback.TrackState;

import com.mobile.indiapp.track.TrackInfo;

public class TrackFrameLayout extends FrameLayout implements TrackState {

    /**
     * This stays null until setTrackInfo gets a non-null value. Every tracker call below passes it
     * unchanged, so lifecycle events that arrive earlier pass null.
     */
    public TrackInfo trackInfo;

    public TrackFrameLayout(Context context) {
        super(context);
    }

    public TrackFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void clearTrackInfo() {
        trackInfo = null;
    }

    public void unregisterTrack() {
        ExposeTracker.getInstance().trackExpose(trackInfo);
    }

    public TrackInfo getTrackInfo() {
        return trackInfo;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ExposeTracker.getInstance().exposeIfVisible(trackInfo);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ExposeTracker.getInstance().unexposeTrack(trackInfo);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        ExposeTracker.getInstance().exposeIfWindowVisible(visibility, trackInfo);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        ExposeTracker.getInstance().trackIfEnabled(hasWindowFocus, trackInfo);
    }

    /**
     * 设置当前的trackInfo信息
     */
    public void setTrackInfo(TrackInfo info) {
        // A null argument is ignored and the previous info is kept. Only clearTrackInfo or a
        // direct write empties the field.
        if (info != null) {
            info.setTrackView(this);
            this.trackInfo = info;
        }
    }
}
