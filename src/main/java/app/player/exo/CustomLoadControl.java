package app.player.exo;

import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * The load control ExoVideoPlayer builds its player with: ExoPlayer's default buffering rules.
 */
public class CustomLoadControl extends DefaultLoadControl {
}
