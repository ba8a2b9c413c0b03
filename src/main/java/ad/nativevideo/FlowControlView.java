/*
 * Builds the overlay for in-feed (flow mode) ad playback. The whole layout area is tappable, and
 * an optional mute button sits on top of it; taps on either go to a ViewClickListener.
 * NativeVideoAd.initFlowView creates it, shows the mute button for one placement only, attaches it
 * to the player and sets its mute icon. Play-icon and control-visibility requests are ignored
 * here. The progress bar is looked up in the same layout, and the other PlayerController callbacks
 * only log.
 */
package ad.nativevideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.ads.AdLog2;
import com.media.kit.player.subtitle.TimedTextSource;
import player.controller.ControllerListener;
import player.controller.PlayerController;

import com.ixnobex.feature.ad.sdk.R;

public class FlowControlView extends ProgressController implements PlayerController, View.OnClickListener {
    public View controlLayout;
    public ImageView muteView;
    public ViewClickListener listener;
    public final static String TAG = FlowControlView.class.getSimpleName();

    public FlowControlView(Context context, ViewClickListener listener, boolean withMuteIcon) {
        this.listener = listener;
        // Inflated without a parent; getView returns this same instance for attaching.
        controlLayout = LayoutInflater.from(context).inflate(R.layout.video_ad_control_layout, null);
        muteView = controlLayout.findViewById(R.id.iv_mute);
        // GONE removes the button from layout, and a gone view receives no touches, so its click
        // listener set below never fires.
        if (!withMuteIcon) {
            muteView.setVisibility(View.GONE);
        }
        // The root itself is clickable, so a tap outside the mute button reaches onClick with
        // controlLayout as the view. NativeVideoAd.onControlClick then dispatches on that view's
        // id.
        controlLayout.setOnClickListener(this);
        muteView.setOnClickListener(this);
    }

    @Override
    public void setControlsVisible(boolean show) {

        // No need to do anything
        return;
    }

    /**
     * This overlay holds no play view, so play/pause icon updates from NativeVideoAd are dropped.
     */
    @Override
    public void setPlayIcon(boolean play) {

    }

    @Override
    public ProgressBar createProgressBar() {
        return controlLayout == null ? null : (ProgressBar) controlLayout.findViewById(R.id.progress_bar);
    }


    @Override
    public void addTimedTextSource(TimedTextSource timedTextSource) {
        AdLog2.i(TAG, "addTimedTextSource");
    }

    @Override
    public void setMuteIcon(boolean mute) {
        // The icon is updated even while the button is GONE. The null check only guards a layout
        // that lacks iv_mute.
        if (muteView != null) {
            muteView.setImageResource(mute ? R.drawable.player_mute : R.drawable.player_unmute);
        }
    }

    @Override
    public void completeState() {
        AdLog2.i(TAG, "completeState");
    }

    @Override
    public void destroy() {
        AdLog2.i(TAG, "destroy");
        listener = null;
    }

    @Override
    public int getControllerId() {
        AdLog2.i(TAG, "getControllerId");
        // Differs from DetailControlView, which returns 1.
        return 0;
    }

    @Override
    public View getView() {
        AdLog2.i(TAG, "getView");
        return controlLayout;
    }

    @Override
    public void initState() {
        AdLog2.i(TAG, "initState");
    }

    @Override
    public void initView() {
        AdLog2.i(TAG, "initView");
    }

    @Override
    public void onBufferingUpdate(int percent) {
        AdLog2.i(TAG, "onBufferingUpdate");
    }

    @Override
    public void onMediaInfoBufferingEnd() {
        AdLog2.i(TAG, "onMediaInfoBufferingEnd");
    }

    @Override
    public void onMediaInfoBufferingStart() {
        AdLog2.i(TAG, "onMediaInfoBufferingStart");
    }

    @Override
    public void pauseState() {
        AdLog2.i(TAG, "pauseState");
    }

    @Override
    public void playErrorState() {
        AdLog2.i(TAG, "playErrorState");
    }

    @Override
    public void playingState() {
        AdLog2.i(TAG, "playingState");
    }

    @Override
    public void prepareState() {
        AdLog2.i(TAG, "prepareState");
    }

    @Override
    public void preparedStatus() {
        AdLog2.i(TAG, "preparedStatus");
    }

    @Override
    public void renderedFirstFrame() {
        AdLog2.i(TAG, "renderedFirstFrame");
    }

    @Override
    public void replayState() {
        AdLog2.i(TAG, "replayState");
    }

    @Override
    public void reset() {
        AdLog2.i(TAG, "reset");
    }

    @Override
    public void setControllerListener(ControllerListener controllerListener) {
        AdLog2.i(TAG, "setControllerListener");
    }

    @Override
    public void onClick(View v) {
        // Matches by reference rather than id, so only the two views wired in the constructor are
        // passed on. Both go through the same listener call, and NativeVideoAd tells them apart by
        // id.
        if (muteView == v) {
            if (listener != null) {
                listener.onControlClick(v);
            }
        } else if (controlLayout == v) {
            if (listener != null) {
                listener.onControlClick(v);
            }
        }
    }
}
