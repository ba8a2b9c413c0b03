/*
 * Builds the overlay for detail-mode ad playback. It inflates a layout holding a mute button, a
 * play/pause button and a background that covers the whole area, and passes taps on any of the
 * three to a ViewClickListener. NativeVideoAd creates it in startDetailPlay and switchToDetail and
 * attaches it to the player. From then on it is driven through setMuteIcon, setPlayIcon and
 * setControlsVisible, the last normally reached through ProgressHandler messages. Most
 * PlayerController callbacks here only log. createProgressBar looks the bar up in the same
 * inflated layout, and destroy drops the listener so later taps go nowhere.
 */
package ad.nativevideo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.ads.AdLog2;
import com.media.kit.player.subtitle.TimedTextSource;
import player.controller.ControllerListener;
import player.controller.PlayerController;

import com.ixnobex.feature.ad.sdk.R;

public class DetailControlView extends ProgressController implements PlayerController, View.OnClickListener {
    public View controlLayout;
    public View backgroundView;
    public ImageView muteView;
    public ImageView playView;
    public ViewClickListener listener;
    public final static String TAG = DetailControlView.class.getSimpleName();

    public DetailControlView(Context context, ViewClickListener listener) {
        this.listener = listener;
        // Inflated without a parent, so the view returned by getView has to be attached by whoever
        // takes it.
        controlLayout = LayoutInflater.from(context).inflate(R.layout.video_ad_detail_control_layout, null);
        muteView = controlLayout.findViewById(R.id.iv_mute);
        playView = controlLayout.findViewById(R.id.iv_play);
        backgroundView = controlLayout.findViewById(R.id.control_bg);

        // All three views route to onClick, which checks the id before passing the tap on.
        muteView.setOnClickListener(this);
        playView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
    }

    @Override
    public void setControlsVisible(boolean show) {
        if (backgroundView == null || muteView == null || playView == null) return;
        // Shown controls sit on a black backdrop with partial alpha (A6). When hidden, only the
        // backdrop colour goes transparent. The background keeps its visibility, so it still
        // catches the tap that brings the controls back.
        backgroundView.setBackgroundColor(show ? 0xA6000000 : Color.TRANSPARENT);
        // INVISIBLE rather than GONE keeps the buttons' layout space, so nothing shifts when they
        // reappear.
        muteView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        playView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void addTimedTextSource(TimedTextSource timedTextSource) {
        AdLog2.i(TAG, "addTimedTextSource");
    }

    @Override
    public void setMuteIcon(boolean mute) {
        if (muteView != null) {
            muteView.setImageResource(mute ? R.drawable.player_mute : R.drawable.player_unmute);
        }
    }

    /**
     * The flag names the icon, not the playback state. pausePlayback passes true, which shows the
     * play icon while paused. startPlayback passes false, which shows the pause icon.
     */
    @Override
    public void setPlayIcon(boolean play) {
        if (playView != null) {
            playView.setImageResource(play ? R.drawable.player_play : R.drawable.player_pause);
        }
    }

    @Override
    public void completeState() {
        AdLog2.i(TAG, "completeState");
    }

    @Override
    public void destroy() {
        AdLog2.i(TAG, "destroy");
        // After this, onClick still runs but passes nothing on.
        listener = null;
    }

    @Override
    public int getControllerId() {
        AdLog2.i(TAG, "getControllerId");
        // Differs from FlowControlView, which returns 0.
        return 1;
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
    public ProgressBar createProgressBar() {
        // Null only when no layout was inflated. The cast assumes progress_bar in this layout is a
        // ProgressBar.
        return controlLayout == null ? null : (ProgressBar) controlLayout.findViewById(R.id.progress_bar);
    }


    @Override
    public void onClick(View v) {
        // Only the three wired ids are passed on. NativeVideoAd.onControlClick dispatches on these
        // same ids: mute toggles sound, play toggles playback, and the background shows or hides
        // the controls.
        if (v.getId() == R.id.iv_mute ||
                v.getId() == R.id.iv_play ||
                v.getId() == R.id.control_bg) {
            if (listener != null) {
                listener.onControlClick(v);
            }
        }
    }

}
