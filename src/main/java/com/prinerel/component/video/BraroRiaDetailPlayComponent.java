/*
 * Ties one shared video control view to the media player events and the activity lifecycle of a
 * post detail page, and reports when playback starts and ends. init must run first. It fetches the
 * activity-scoped DialogStateViewModel, creates the control view if there is none, and wires a tap
 * handler. Every other method reaches the control view through mViewModel, so any of them called
 * before init throws NullPointerException. onPause stores the player state in the view model's
 * page size, and onResume, onStop and onRenderedFirstFrame read that saved value to decide between
 * playing and staying paused. Play start and end events go to EventTracker together with postItem.
 */
package com.prinerel.component.video;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import app.player.DefaultMediaEventListener;
import app.player.MediaParams;
import app.sp.hook.EventTracker;
import app.video.control.VideoControlView;
import app.viewmodel.state.DialogStateViewModel;

import com.prinerel.model.video.GamePostItem;
import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

public final class BraroRiaDetailPlayComponent extends DefaultMediaEventListener implements LifecycleObserver {

    /**
     * Scoped to the activity, so the control view it holds is shared with anything else in that
     * activity using DialogStateViewModel. Besides the control view it carries the saved player
     * state (page size) and the volume flag (isRefreshing).
     */
    public DialogStateViewModel mViewModel;

    /**
     * Passed unchanged to every tracking event, so it is null in those events until setPostItem is
     * called.
     */
    @Nullable
    public GamePostItem postItem;

    public BaseActivity mActivity;
    public View mRootView;


    public final void setPostItem(GamePostItem postItem) {
        this.postItem = postItem;
    }

    /**
     * Each parameter is checked through Intrinsics, which throws on null. A control view is
     * created only when the view model has none, so a second init, or a new component in the same
     * activity, reuses the existing one.
     */
    public final void init(@NonNull BaseActivity context, @NonNull View root) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(root, "root");
        mActivity = context;
        mRootView = root;
        ViewModel viewModel = ViewModelProviders.of(mActivity).get(DialogStateViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(mA…ateViewModel::class.java)");
        this.mViewModel = (DialogStateViewModel) viewModel;
        if (mViewModel.getConfig() == null) {
            mViewModel.setConfig(new VideoControlView(mActivity));
        }
        // The tap target may be missing from the layout, and then no tap handling is wired.
        View view = mRootView.findViewById(R.id.log_pearl_tv);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // A tap always shows the controls. Only when the player state is 3 is a hide
                    // scheduled, so in any other state the controls stay visible.
                    VideoControlView config = BraroRiaDetailPlayComponent.this.mViewModel.getConfig();
                    if (config != null) {
                        config.showControls();
                    }

                    config = BraroRiaDetailPlayComponent.this.mViewModel.getConfig();
                    if (config != null && config.getPlayerState() == 3) {
                        config = BraroRiaDetailPlayComponent.this.mViewModel.getConfig();
                        if (config != null) {
                            config.scheduleHide();
                        }
                    }

                }
            });
        }

    }

    /**
     * Attaches the control view to the given layout before any start is attempted, so startVideo
     * runs on an attached player. For example, position 0 starts playback, while position 5 leaves
     * the player untouched.
     */
    public final void setVideoView(@NonNull ConstraintLayout videoView, @NonNull MediaParams params) {
        Intrinsics.checkParameterIsNotNull(videoView, "videoView");
        Intrinsics.checkParameterIsNotNull(params, "params");
        VideoControlView config = this.mViewModel.getConfig();
        if (config != null) {
            config.attachToLayout(videoView, params);
        }

        VideoControlView current = this.mViewModel.getConfig();
        // Playback is started when the position is below 3. With no control view the position
        // counts as 0, but the start call is then skipped.
        if ((current != null ? current.getPlayerPosition() : 0) < 3) {
            VideoControlView startConfig = this.mViewModel.getConfig();
            if (startConfig != null) {
                startConfig.startVideo();
            }

        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        VideoControlView config = this.mViewModel.getConfig();
        if (config != null) {
            // The page size field holds the player state saved by onPause. On resume the video is
            // played unless the current state still equals that saved value.
            if (config.getPlayerState() != this.mViewModel.getPageSize()) {
                VideoControlView playConfig = this.mViewModel.getConfig();
                if (playConfig != null) {
                    playConfig.playVideo();
                }
            }
        }
    }

    /**
     * The state is read before releaseVideo, so the saved value reflects the player before it is
     * released. With no control view, 0 is saved. An end event is reported on every pause.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onPause() {
        DialogStateViewModel viewModel = this.mViewModel;
        VideoControlView config = this.mViewModel.getConfig();
        viewModel.setPageSize(config != null ? config.getPlayerState() : 0);
        VideoControlView releaseConfig = this.mViewModel.getConfig();
        if (releaseConfig != null) {
            releaseConfig.releaseVideo();
        }
        this.reportPlayEnd();
    }

    /**
     * A media event override, not a lifecycle callback. resumePlayback is called first, and then
     * the saved-state check decides whether the controls are shown and playback is paused.
     */
    @Override
    public void onStop() {
        VideoControlView config = this.mViewModel.getConfig();
        if (config != null) {
            config.resumePlayback();
        }
        // Controls are shown and playback kept paused only when the saved state is 4.
        if (this.mViewModel.getPageSize() == 4) {
            config = this.mViewModel.getConfig();
            if (config != null) {
                config.showControls();
            }

            config = this.mViewModel.getConfig();
            if (config != null) {
                config.pauseVideo();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {

    }


    @Override
    public void onRenderedFirstFrame() {
        // Marks the player ready and then applies the view model's isRefreshing flag as the volume
        // setting, on each first rendered frame.
        VideoControlView config = mViewModel.getConfig();
        if (config != null) {
            config.onPlayerReady();
        }
        config = mViewModel.getConfig();
        if (config != null) {
            config.setVolumeEnabled(mViewModel.isRefreshing());
        }
        // With a saved state of 4, playback is kept paused and no start is reported here. Otherwise
        // a start is reported, and onPlayerPlay reports one as well.
        if (mViewModel.getPageSize() == 4) {
            VideoControlView controlsConfig = mViewModel.getConfig();
            if (controlsConfig != null) {
                controlsConfig.showControls();
            }
            VideoControlView pauseConfig = mViewModel.getConfig();
            if (pauseConfig != null) {
                pauseConfig.pauseVideo();
            }

        } else {
            reportPlayStart();
        }
    }

    @Override
    public void onMediaInfoBufferingStart() {
        VideoControlView config = mViewModel.getConfig();
        if (config != null) {
            config.showLoading();
        }
    }

    @Override
    public void onMediaInfoBufferingEnd() {
        VideoControlView config = mViewModel.getConfig();
        if (config != null) {
            config.startProgressUpdates();
        }
    }

    @Override
    public void onPlayerPlay() {
        reportPlayStart();
    }

    /**
     * The end event is sent before syncPosition, so it carries the positions as they were when the
     * pause arrived.
     */
    @Override
    public void onPlayerPause() {
        reportPlayEnd();
        VideoControlView config = mViewModel.getConfig();
        if (config != null) {
            config.syncPosition();
        }
    }

    @Override
    public void onBufferingUpdate(int percentage) {
        VideoControlView config = mViewModel.getConfig();
        if (config != null) {
            config.setBufferProgress(percentage);
        }
    }

    /**
     * On completion the play button is shown and an end event is reported, even if a pause already
     * reported one.
     */
    @Override
    public void onCompletion() {
        VideoControlView config = mViewModel.getConfig();
        if (config != null) {
            config.showPlayButton();
        }
        reportPlayEnd();
    }

    @Override
    public void onEnterFullScreen() {

    }

    @Override
    public void onExitFullScreen() {

    }

    /**
     * Returns whatever pauseIfPlaying returns, and false when there is no control view.
     */
    public final boolean isPlaying() {
        VideoControlView config = mViewModel.getConfig();
        return config != null ? config.pauseIfPlaying() : false;
    }

    public final void reportPlayStart() {
        VideoControlView sourceConfig = mViewModel.getConfig();
        // play_type is the control view's trigger source, or null without a control view.
        String triggerSource = sourceConfig != null ? sourceConfig.getTriggerSource() : null;
        VideoControlView durationConfig = mViewModel.getConfig();
        // The ternary yields a boxed Integer or null, so without a control view vid_time is the
        // text "null" rather than a number.
        String videoTime = String.valueOf(durationConfig != null ? Integer.valueOf(durationConfig.getDuration()) : null);
        EventTracker.trackPostEvent("group_video_play_start",
                null, postItem,
                "page", "detail",
                "play_type", triggerSource,
                "vid_time", videoTime);

    }

    // Reports the end of playback; the played duration is the current position minus the start position.
    public final void reportPlayEnd() {
        VideoControlView startConfig = this.mViewModel.getConfig();
        int playPosition = startConfig != null ? startConfig.getPosition() : 0;
        VideoControlView sourceConfig = mViewModel.getConfig();
        String triggerSource = sourceConfig != null ? sourceConfig.getTriggerSource() : null;
        VideoControlView positionConfig = mViewModel.getConfig();
        // Example: with getPosition 10 and getPlayerPosition 40, play_duration is "30". Without a
        // control view both are 0 and the result is "0".
        String playDuration = String.valueOf((positionConfig != null ? positionConfig.getPlayerPosition() : 0) - playPosition);
        VideoControlView durationConfig = mViewModel.getConfig();
        String videoTime = String.valueOf(durationConfig != null ? Integer.valueOf(durationConfig.getDuration()) : null);
        EventTracker.trackPostEvent("group_video_play_end",
                null, postItem,
                "page", "detail",
                "play_type", triggerSource,
                "play_duration", playDuration,
                "vid_time", videoTime);
    }
}
