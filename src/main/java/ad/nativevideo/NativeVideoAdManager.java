/*
 * Drives one inline video ad. startPlayback builds or reuses a MediaPlayerCore, places it beneath
 * the container's other children, makes this manager its listener and starts it muted. Player
 * callbacks then switch every ImageView in the container as the cover: hidden on the first
 * rendered frame, shown again on completion, error or release. Progress, success, completion and
 * failure are passed to the video callback when one is set. The control methods share the player
 * field and do nothing once release has cleared it.
 */
package ad.nativevideo;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ads.AdLog2;
import app.player2.PlayerListener;
import app.video.util.PlayerUtils;
import player.format.PlayerStats;

import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.adshark.impl.IVideoCallback;
import com.ixnobex.library.encrypt.EncryptIndex;
import com.ixnobex.library.player.MediaPlayerCore;

/**
 * Plays one native video ad inline (NativeVideoAdObject): a MediaPlayerCore under the container's
 * cover images, which hide on the first frame and show again by showCover. Playback events go to
 * the ad's video callback.
 */
public class NativeVideoAdManager implements PlayerListener {
    public final FrameLayout container;
    public final AdPluginObject adPlugin;
    public final IVideoCallback videoCallback;
    public MediaPlayerCore player;
    /**
     * Set by onPrepared. It stays 0 until then, which keeps onTimeUpdate from reporting and from
     * dividing by zero.
     */
    public int duration;

    public NativeVideoAdManager(FrameLayout container, AdPluginObject adPlugin, IVideoCallback videoCallback) {
        this.container = container;
        this.adPlugin = adPlugin;
        this.videoCallback = videoCallback;
    }

    /**
     * A supplied player is reused as it is; otherwise one is built for the url. Playback starts
     * from the beginning, muted.
     */
    public void startPlayback(Context context, MediaPlayerCore basePlayer, String url) {
        if (basePlayer == null) {
            player = new MediaPlayerCore(context);
            player.setMediaUrl(new String[]{url});
        } else {
            player = basePlayer;
        }
        player.setMediaPlayerCallback(this);
        // The player is created in both cases, after this manager has been set as its callback.
        player.createPlayer(PlayerUtils.TYPE_EXO, 1);
        // Index 0 puts the player beneath the cover images, which are drawn after it. A player
        // that already has a parent is left where it is.
        if (player.getParent() == null) {
            container.addView(player, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Every start is muted and begins at position 0.
        player.setMute(true);
        player.play(0);
    }

    public MediaPlayerCore getPlayer() {
        return player;
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    public void togglePlayback() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    public void showCover() {
        setCoverVisible(true);
    }

    public void release() {
        if (player != null) {
            player.destroy();
            // Taken out of the container and the field is cleared, so afterwards pause, resume and
            // togglePlayback do nothing and getCurrentPosition answers 0.
            container.removeView(player);
            player = null;
        }
        showCover();
    }

    private void setCoverVisible(boolean visible) {
        // Every ImageView child counts as cover; other children keep their visibility.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ImageView) {
                child.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onPrepared(int duration) {
        this.duration = duration;
    }

    @Override
    public void onTimeUpdate(int position) {
        if (duration > 0 && videoCallback != null) {
            // Integer percent capped at 100: position 4500 with duration 15000 gives 450000 /
            // 15000 = 30.
            videoCallback.onVideoPlayPrecent(Math.min(100, position * 100 / duration));
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        setCoverVisible(false);
        if (videoCallback != null) {
            videoCallback.onVideoPlaySucc();
        }
    }

    @Override
    public void onCompletion() {
        showCover();
        if (videoCallback != null) {
            videoCallback.onVideoPlayComplete();
        }
    }

    @Override
    public boolean onError(int what, int extra, String msg) {
        AdLog2.i("NativeVideoAdManager", "onError " + what + " " + extra + " " + msg);
        showCover();
        if (videoCallback != null) {
            // The callback gets the what code and the message; extra only reaches the log above.
            videoCallback.onVideoPlayFail(what, msg);
        }
        return false;
    }

    /**
     * This and the following listener callbacks do nothing here.
     */
    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onSeekTo(int seekMillis, int currPosition) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onVM3U8Info(int index, int total) {
    }

    @Override
    public void onIndexReady(EncryptIndex encryptIndex) {
    }

    @Override
    public void onMessage(boolean isError, String msg) {
    }

    @Override
    public void onInfoChanged(boolean isDecoder, PlayerStats info) {
    }

    @Override
    public void onSurfaceChanged() {
    }

    @Override
    public void onPlayerPlay() {
    }

    @Override
    public void onPlayerPause() {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onMediaInfoBufferingStart() {
    }

    @Override
    public void onMediaInfoBufferingEnd() {
    }

    @Override
    public void onPositionChanged(long position) {
    }

    /**
     * Both of these answer false.
     */
    @Override
    public boolean isVid() {
        return false;
    }

    @Override
    public boolean isApolloInstall() {
        return false;
    }
}
