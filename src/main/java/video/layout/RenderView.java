package video.layout;

import android.view.SurfaceHolder;
import android.view.View;

/**
 * A view the video is drawn on (type 0 SurfaceView, type 1 TextureView). It reports its surface
 * and measure events to the VideoLayoutCallback set on it.
 */
public interface RenderView {

    int getSurfaceType();

    View getSurfaceView();

    SurfaceHolder getSurfaceHolder();

    void setCallBack(VideoLayoutCallback callback);

    void create();

    void release();

    boolean isSurfaceReady();

    void setVideoSize(int width, int height);

    void resetSize();

    int getSurfaceWidth();

    int getSurfaceHeight();

    void setSurfaceParams(int top, int width, int height);
}
