/*
 * Callbacks that VideoLayout implements and registers on its render view: measuring, playback
 * control, and surface and configuration changes.
 */
package video.layout;

import android.content.res.Configuration;

public interface VideoLayoutCallback {

    boolean onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    void play();


    void pause();

    void onSurfaceDetached();

    int getPlayState();


    void onConfigurationChanged(Configuration newConfig);

    void onSurfaceChanged();
}
