/*
 * A LinearLayout that ties one TrackInfo to the ExposeTracker singleton. It reports being attached
 * or detached, changes to its own or its window's visibility, and window focus changes, always
 * after the superclass handler. The info is bound through setTrackInfo, which also registers this
 * view on the info. Only the lifecycle overrides hand the info to the tracker.
 */
package com.mobile.indiapp.track.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.track.ExposeTracker;
import app.track.callback.TrackState;

import com.mobile.indiapp.track.TrackInfo;

public class TrackLinearLayout extends LinearLayout implements TrackState {

    /**
     * Null until a non-null setTrackInfo call, and the overrides below forward that null as is.
     */
    public TrackInfo trackInfo;

    public TrackLinearLayout(Context context) {
        super(context);
    }

    public TrackLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        // The visibility here is that of changedView, which may be this layout or one of its
        // ancestors.
        ExposeTracker.getInstance().exposeIfWindowVisible(visibility, trackInfo);

    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        ExposeTracker.getInstance().exposeByState(visibility, trackInfo);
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
        // setTrackView runs before the field is assigned, so the info points at this view by the
        // time any later callback passes it on.
        if (info != null) {
            info.setTrackView(this);
            this.trackInfo = info;
        }
    }


}
