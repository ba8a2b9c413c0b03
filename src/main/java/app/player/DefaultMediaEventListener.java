/*
 * Gives a MediaEventListener whose only active work is to pass five callbacks to the static
 * PlayerEvents notifiers, with itself as the source: message, position change, index ready, info
 * change and time update, the last sent as progress. The two yes-no queries and onError answer
 * false. Every other callback has an empty body, so a subclass that overrides a few callbacks
 * keeps the forwarding of the rest.
 */
package app.player;

import app.player2.PlayerEvents;
import player.format.PlayerStats;
import com.ixnobex.library.encrypt.EncryptIndex;

public class DefaultMediaEventListener implements MediaEventListener {
    @Override
    public void onMessage(boolean netWorkType, String message) {
        PlayerEvents.notifyMessage(this, netWorkType, message);
    }

    @Override
    public boolean isApolloInstall() {
        return false;
    }

    @Override
    public boolean isVid() {
        return false;
    }

    @Override
    public void onEnterFullScreen() {

    }

    @Override
    public void onExitFullScreen() {

    }

    /**
     * MediaManager.onError returns whatever the params' listener answers, so with this listener
     * installed an error is reported as false.
     */
    @Override
    public boolean onError(int what, int extra, String msg) {
        return false;
    }

    @Override
    public void onVM3U8Info(int duration, int position) {

    }

    @Override
    public void onPrepared(int duration) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPlayerPlay() {

    }

    @Override
    public void onPlayerPause() {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onMediaInfoBufferingStart() {

    }

    @Override
    public void onMediaInfoBufferingEnd() {

    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onSeekTo(int position, int prevPosition) {

    }

    @Override
    public void onSurfaceChanged() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    /**
     * Position changes go out through notifySeek, the same path MediaManager uses for its own
     * position callback.
     */
    @Override
    public void onPositionChanged(long position) {
        PlayerEvents.notifySeek(this, position);
    }

    @Override
    public void onIndexReady(EncryptIndex encryptIndex) {
        PlayerEvents.notifyIndex(this, encryptIndex);
    }

    @Override
    public void onInfoChanged(boolean isVideo, PlayerStats playerStats) {
        PlayerEvents.notifyInfo(this, isVideo, playerStats);
    }

    @Override
    public void onTimeUpdate(int audioSessionId) {
        PlayerEvents.notifyProgress(this, audioSessionId);
    }
}
