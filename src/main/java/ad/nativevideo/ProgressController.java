package ad.nativevideo;

import android.widget.ProgressBar;

import com.ixnobex.library.player.MediaPlayerCore;

import player.controller.PlayerController;

/**
 * The controls laid over a native video ad: mute and play icons, and a progress bar that follows the player.
 */
public abstract class ProgressController implements PlayerController {
    public MediaPlayerCore player;
    public ProgressBar progressBar;

    public void setPlayer(MediaPlayerCore player) {
        this.player = player;
    }

    public abstract ProgressBar createProgressBar();

    public abstract void setControlsVisible(boolean show);

    public abstract void setMuteIcon(boolean mute);

    public abstract void setPlayIcon(boolean play);

    public abstract void destroy();

    /**
     * Shows the position as a percentage of the player's duration and returns it; 0 while the duration is unknown.
     */
    public int updateProgress(int position) {
        if (progressBar == null) {
            progressBar = createProgressBar();
        }
        int duration = player == null ? 0 : player.getDuration();
        int percent = duration > 0 ? (int) (position * 100L / duration) : 0;
        if (progressBar != null) {
            progressBar.setMax(100);
            progressBar.setProgress(percent);
        }
        return percent;
    }
}
