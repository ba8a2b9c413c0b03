/*
 * Player operations VideoLayout relies on: video size, playback, surface lifecycle notices and
 * play state.
 */
package video.layout;

public interface VideoPlayer {

    int getVideoWidth();


    int getVideoHeight();

    void play();


    void onSurfaceDestroyed();

    void onSurfaceDetached();

    void onSurfaceChanged();

    int getPlayState();
}
