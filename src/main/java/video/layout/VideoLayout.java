/*
 * Sizes and centres a video render view inside its parent for several display modes, and passes
 * surface and playback events on to an attached VideoPlayer. A caller creates the view with
 * createSurface, which registers this object as the view's callback, then calls attachPlayer and
 * binds the view to a MediaPlayer with bindRenderer. onMeasure picks a sizing routine from
 * videoMode, and each routine ends in setVideoScale, which writes centred FrameLayout params and
 * applies videoScale. setVideoLayout sets layout params directly from the parent or screen size,
 * and onConfigurationChanged records the screen size used in picture-in-picture.
 */
package video.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.video.player.MediaPlayer;
import app.util.Logger;
import app.storage.prefs.ScreenUtils;

import com.ixnobex.library.player.surface.VideoSurfaceView;
import com.ixnobex.library.player.surface.VideoTextureView;

public class VideoLayout implements VideoLayoutCallback {

    public String tag;

    public Context context;

    /**
     * Set by attachPlayer and cleared by release; while false, onMeasure, measureFitXY,
     * measureByVideoMode and setVideoLayout do nothing.
     */
    public boolean attached;

    /**
     * Selects the sizing rule: 0 keep original size, 2 fit width, 3 fill, 4 to 7 fixed or video
     * aspect ratio, anything else keep aspect ratio.
     */
    public int videoMode;

    /**
     * Uniform scale applied to the view's scaleX and scaleY on top of its laid-out size.
     */
    public float videoScale;

    public VideoPlayer player;

    public RenderView surface = null;
    /**
     * Screen size in pixels, recorded on configuration changes on API 26 and later; zero until
     * then, which keeps picture-in-picture sizing from using it.
     */
    public int screenWidth;
    public int screenHeight;

    public VideoLayout(Context context) {
        this.tag = "QT_" + VideoLayout.class.getSimpleName();
        // Keeps the application context so this object does not hold on to the caller's context,
        // such as an Activity.
        this.context = context.getApplicationContext();
        videoScale = 1f;
        // Mode 1 is matched by no explicit branch, so it uses the keep-aspect-ratio rules.
        videoMode = 1;
    }

    public void attachPlayer(VideoPlayer player) {
        this.player = player;
        this.attached = true;
    }

    /**
     * Fills the whole screen, ignoring the video's aspect ratio; when the view reports rotation
     * the larger screen side becomes the width.
     */
    public final boolean measureFitXY(int widthMeasureSpec, int heightMeasureSpec) {
        if (!attached || player == null || surface == null)
            return false;
        Logger.log(tag, "onMeasureFitXY");
        int mVideoWidth = player.getVideoWidth();
        int mVideoHeight = player.getVideoHeight();
        int width = View.getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(mVideoHeight, heightMeasureSpec);

        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        if (isRotated() && screenWidth < screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        if (screenWidth > 0 && screenHeight > 0) {
            setVideoScale(screenWidth, screenHeight);
        }
        return true;
    }

    /**
     * Uses the full available width and derives the height from the video ratio, capped at the
     * available height. For example, width 1080 with a 1920x1080 video gives 1080*1080/1920 = 607.
     */
    public final boolean measureFitWidth(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing Integer.MIN_VALUE as the default means an UNSPECIFIED spec yields a negative
        // size, which fails the positive-size check below and skips scaling.
        int width = View.getDefaultSize(Integer.MIN_VALUE, widthMeasureSpec);
        int height = View.getDefaultSize(Integer.MIN_VALUE, heightMeasureSpec);
        int mVideoWidth = player.getVideoWidth();
        int mVideoHeight = player.getVideoHeight();
        if (width > 0 && height > 0 && mVideoWidth > 0 && mVideoHeight > 0) {
            int adaptHeight = (int) (width * mVideoHeight * 1f / mVideoWidth);
            if (adaptHeight > height) {
                adaptHeight = height;
            }
            setVideoScale(width, adaptHeight);
        }
        return true;
    }

    /**
     * Drops the context and surface and clears attached, after which the measure and layout
     * methods return without changing anything; the player reference is kept.
     */
    public void release() {
        context = null;
        surface = null;
        attached = false;
    }

    @Override
    public boolean onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Returns false without sizing anything until a player is attached and a surface exists.
        if (!attached || player == null || surface == null)
            return false;
        Logger.log(tag, "onMeasure widthMeasureSpec = " + widthMeasureSpec + " heightMeasureSpec = " + heightMeasureSpec + " mVideoMode=" + videoMode);
        // 2: fit width, 3: fit XY, 0: keep origin, 4-7: measured by video mode
        if (2 == videoMode) {
            return measureFitWidth(widthMeasureSpec, heightMeasureSpec);
        } else if (3 == videoMode) {
            return measureFitXY(widthMeasureSpec, heightMeasureSpec);
        } else if (0 == videoMode) {
            return measureKeepOrigin(widthMeasureSpec, heightMeasureSpec);
        } else if (4 == videoMode || 5 == videoMode
                || 6 == videoMode || 7 == videoMode) {
            return measureByVideoMode(widthMeasureSpec, heightMeasureSpec);
        } else {
            return measureKeepAspectRatio(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void play() {
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.onSurfaceDestroyed();
        }
    }

    @Override
    public void onSurfaceDetached() {
        Logger.log(tag, "onSurfaceDetachedFromWindow");
        if (player != null) {
            player.onSurfaceDetached();
        }
    }

    @Override
    public int getPlayState() {
        if (player != null) {
            return player.getPlayState();
        }
        return -1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.log(tag, "onConfigurationChanged");
        // Screen size is taken from the new configuration only on API 26 and later, the level at
        // which picture-in-picture checking in isInPictureInPictureMode is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context != null) {
                screenWidth = ScreenUtils.dp2px(context, newConfig.screenWidthDp);
                screenHeight = ScreenUtils.dp2px(context, newConfig.screenHeightDp);
            }
        }
        updateVideoLayout();
    }

    @Override
    public void onSurfaceChanged() {
        if (player != null) {
            player.onSurfaceChanged();
        }
    }

    /**
     * Type 0 and any unknown type create a VideoSurfaceView, 1 creates a VideoTextureView, and 2
     * reuses the existing surface, which must then already exist because it is dereferenced below.
     */
    public RenderView createSurface(int surfaceType) {
        switch (surfaceType) {
            case 0:
                surface = new VideoSurfaceView(context);
                break;
            case 1:
                surface = new VideoTextureView(context);
                break;
            case 2:
                // keeps the current surface
                break;
            default:
                surface = new VideoSurfaceView(context);
                break;
        }
        Logger.log(tag, "surfaceType = "+ surfaceType + " SURFACE_TYPE = " + surface.getSurfaceType());
        // Registers this layout as the view's callback so the view's measure and surface events
        // come back to the methods above.
        surface.setCallBack(this);
        return surface;
    }

    /**
     * Shows the video at its native pixel size unless it is larger than the screen or the view's
     * parent, in which case it falls back to keep-aspect-ratio sizing.
     */
    public final boolean measureKeepOrigin(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.log(tag, "measureKeepOrigin");
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();

        if (context != null) {
            int screenWidth = ScreenUtils.getScreenWidth(context);
            int screenHeight = ScreenUtils.getScreenHeight(context);
            // When the view is already in a ViewGroup, the parent's current size replaces the
            // screen size as the bound.
            if (surface != null && surface.getSurfaceView() != null && surface.getSurfaceView().getParent() instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup) surface.getSurfaceView().getParent();
                screenWidth = parentView.getWidth();
                screenHeight = parentView.getHeight();
            }
            if (videoWidth > screenWidth || videoHeight > screenHeight) {
                measureKeepAspectRatio(widthMeasureSpec, heightMeasureSpec);
                return true;
            }
        }
        // A rotated texture view shows the frame turned, so width and height are swapped before
        // sizing.
        if (isRotated()) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }
        setVideoScale(videoWidth, videoHeight);
        return true;
    }

    /**
     * Handles modes 4 to 7: 4, 5 and 6 force 16:9, 4:3 and 2:1 and fit inside the measure spec,
     * while 7 uses the video's own ratio and fills the spec, cropping the longer side. Returns
     * false if the video size is not yet known.
     */
    public final boolean measureByVideoMode(int widthMeasureSpec, int heightMeasureSpec) {
        if (!attached || player == null || surface == null)
            return false;
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0) return false;
        int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        float specAspectRatio = specWidth / (float) specHeight;
        float displayAspectRatio;
        switch (videoMode) {
            case 4:
                displayAspectRatio = 16.0f / 9.0f;
                break;
            case 5:
                displayAspectRatio = 4.0f / 3.0f;
                break;
            case 6:
                displayAspectRatio = 2.0f;
                break;
            default:
                displayAspectRatio = videoWidth / (float) videoHeight;
                break;
        }
        // True when the target shape is wider than the available space, so width is the limiting
        // side when fitting and height the limiting side when filling.
        boolean shouldBeWider = displayAspectRatio > specAspectRatio;
        int newWidth, newHeight;
        if (videoMode != 4 && videoMode != 5 && videoMode != 6) {
            if (videoMode != 7) {
                // Modes other than 4 to 7 fit inside the spec but never grow past the video's own
                // size.
                if (shouldBeWider) {
                    newWidth = Math.min(videoWidth, specWidth);
                    newHeight = (int) (newWidth / displayAspectRatio);
                } else {
                    newHeight = Math.min(videoHeight, specHeight);
                    newWidth = (int) (newHeight * displayAspectRatio);
                }
            } else {
                // Fill case: with a 1920x1080 video in a 1080x2000 spec, the ratio 1.78 exceeds
                // 0.54, so the view becomes 2000*1.78 = 3555 wide and 2000 high.
                if (shouldBeWider) {
                    newWidth = (int) (specHeight * displayAspectRatio);
                    newHeight = specHeight;
                } else {
                    newWidth = specWidth;
                    newHeight = (int) (specWidth / displayAspectRatio);
                }
                // When rotated and the filled size covers the whole screen, it is clamped to
                // exactly the screen size.
                if (isRotated() && context != null
                        && newWidth >= ScreenUtils.getScreenWidth(context)
                        && newHeight >= ScreenUtils.getScreenHeight(context)) {
                    newWidth = ScreenUtils.getScreenWidth(context);
                    newHeight = ScreenUtils.getScreenHeight(context);
                }
            }
        } else {
            // Fit case: mode 4 in a 1080x2000 spec gives width 1080 and height 1080/1.78 = 607.
            if (shouldBeWider) {
                newHeight = (int) (specWidth / displayAspectRatio);
                newWidth = specWidth;
            } else {
                newWidth = (int) (specHeight * displayAspectRatio);
                newHeight = specHeight;
            }
        }

        // A rotated view is always laid out with its longer side as width.
        if (isRotated() && newWidth < newHeight) {
            int temp = newWidth;
            newWidth = newHeight;
            newHeight = temp;
        }
        Logger.log(tag, "width=" + newWidth + "--height=" + newHeight + "--videoMode=" + videoMode);
        setVideoScale(newWidth, newHeight);
        return true;
    }

    /**
     * Follows the usual View sizing rules while keeping the video ratio: EXACTLY sides are used as
     * given, AT_MOST sides cap the result, and with no usable video size it falls back to
     * View.getDefaultSize. Returns false without player or surface.
     */
    public final boolean measureKeepAspectRatio(int widthMeasureSpec, int heightMeasureSpec) {
        if (player != null && surface != null) {
            int mVideoWidth = player.getVideoWidth();
            int mVideoHeight = player.getVideoHeight();
            if (isRotated()) {
                int temp = mVideoWidth;
                mVideoWidth = mVideoHeight;
                mVideoHeight = temp;
            }
            int width = View.getDefaultSize(mVideoWidth, widthMeasureSpec);
            int height = View.getDefaultSize(mVideoHeight, heightMeasureSpec);
            Logger.log(tag, "measureKeepAspectRatio width = " + width + " height = " + height +
                    " mVideoWidth=" + mVideoWidth + " mVideoHeight=" + mVideoHeight);
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
                // When rotated, the spec sizes are swapped so the larger one is treated as width,
                // matching the swapped video size.
                if (isRotated() && widthSpecSize < heightSpecSize) {
                    int temp = widthSpecSize;
                    widthSpecSize = heightSpecSize;
                    heightSpecSize = temp;
                }
                if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                    width = widthSpecSize;
                    height = heightSpecSize;

                    // Both sides fixed: fit inside them. In a 1080x1920 spec a 1920x1080 video
                    // gets height 1080*1080/1920 = 607; in a 1920x800 spec the height would be
                    // 1080, over 800, so width becomes 1920*800/1080 = 1422.
                    int adjustedHeight = (int) ((float) (width * mVideoHeight) / mVideoWidth);
                    if (adjustedHeight > height) {
                        width = (int) ((float) (mVideoWidth * height) / mVideoHeight);
                    } else {
                        height = adjustedHeight;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    width = widthSpecSize;
                    // Integer arithmetic, so the derived side is truncated toward zero.
                    height = width * mVideoHeight / mVideoWidth;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        height = heightSpecSize;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    height = heightSpecSize;
                    width = height * mVideoWidth / mVideoHeight;
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        width = widthSpecSize;
                    }
                } else {
                    // Neither side fixed: start from the video size, shrink to the height bound,
                    // then to the width bound, keeping the ratio at each step.
                    width = mVideoWidth;
                    height = mVideoHeight;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        height = heightSpecSize;
                        width = height * mVideoWidth / mVideoHeight;
                    }

                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        width = widthSpecSize;
                        height = width * mVideoHeight / mVideoWidth;
                    }
                }
            }
            Logger.log(tag, "measureKeepAspectRatio width = " + width + " height = " + height);
            setVideoScale(width, height);
            return true;
        } else return false;
    }

    /**
     * Only a texture view can report rotation; surface views and a missing surface count as not
     * rotated.
     */
    public final boolean isRotated() {
        if (surface == null) return false;
        View view = surface.getSurfaceView();
        if (view instanceof VideoTextureView) {
            VideoTextureView textureView = (VideoTextureView) view;
            return textureView.isRotated();
        }
        return false;
    }

    /**
     * Resizes the view to the given size, centred in its parent, and reapplies videoScale. Assumes
     * the view already holds FrameLayout.LayoutParams, since they are cast without a check.
     */
    public final void setVideoScale(int width, int height) {
        Logger.log(tag, "setVideoScale width = " + width + " height = " + height);
        if (surface == null) return;
        View view = surface.getSurfaceView();
        if (view == null) return;
        surface.setVideoSize(width, height);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
        view.setScaleY(videoScale);
        view.setScaleX(videoScale);
    }

    public int getSurfaceType() {
        if (surface != null) {
            return surface.getSurfaceType();
        }
        // Returns -1 when no surface exists.
        return -1;
    }

    /**
     * Connects the player to the current surface: a SurfaceView type passes its holder, a
     * TextureView type passes the view itself; any other type is left unbound.
     */
    public void bindRenderer(MediaPlayer player) {
        if (player == null || surface == null) return;
        int surfaceType = getSurfaceType();
        switch (surfaceType) {
            case 0:
                player.setDisplay(surface.getSurfaceHolder());
                break;
            case 1:
                player.setTextureView((TextureView) surface.getSurfaceView());
                break;
            default:
                break;
        }
    }

    public int getVideoMode() {
        return videoMode;
    }

    /**
     * Sets layout params directly from the video, parent and screen sizes, without waiting for a
     * measure pass; modes 4 to 7 defer to measureByVideoMode by using WRAP_CONTENT.
     */
    public void setVideoLayout(int videoMode, float videoScale) {
        Logger.log(tag, "setVideoLayout mode="+videoMode);
        if (!attached || player == null || surface == null) return;

        this.videoScale = videoScale;
        // With an unchanged mode the new scale is applied at once; otherwise it is applied the
        // next time setVideoScale runs.
        if (videoMode == this.videoMode) {
            View currentView = surface.getSurfaceView();
            if (currentView != null) {
                currentView.setScaleX(this.videoScale);
                currentView.setScaleY(this.videoScale);
            }
        }

        this.videoMode = videoMode;
        View view = surface.getSurfaceView();
        if (view == null) return;

        View parentView = (View) view.getParent();
        //parentView 可能为空：surface 可能尚未被 add 到父布局中
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        int parentWidth = ScreenUtils.getScreenWidth(context);
        int parentHeight = ScreenUtils.getScreenHeight(context);
        if (parentView !=null){
            parentWidth = parentView.getMeasuredWidth();
            parentHeight = parentView.getMeasuredHeight();
        }
        //画中画模式下使用配置变化时记录的屏幕宽高
        if (screenWidth>0 && screenHeight>0 && isInPictureInPictureMode(view)){
            parentWidth = screenWidth;
            parentHeight = screenHeight;
        }
        // An unknown video size is replaced by the parent size, so the ratio math below never
        // divides by zero.
        if (videoHeight == 0)
            videoHeight = parentHeight;
        if (videoWidth == 0)
            videoWidth = parentWidth;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        switch (videoMode) {
            case 0:
                // Mode 0 clamps each side to the parent independently, which can change the aspect
                // ratio.
                if (videoHeight >= parentHeight)
                    videoHeight = parentHeight;
                if (videoWidth >= parentWidth)
                    videoWidth = parentWidth;
                layoutParams.width = videoWidth;
                layoutParams.height = videoHeight;
                break;
            case 2:
                // Fit width: a 1920x1080 video in a 1080-wide parent gets height 1080*1080/1920 =
                // 607, capped at the parent height.
                videoHeight = (int) (parentWidth * videoHeight * 1.0f / videoWidth);
                videoWidth = parentWidth;
                if (videoHeight > parentHeight) {
                    videoHeight = parentHeight;
                }
                layoutParams.width = videoWidth;
                layoutParams.height = videoHeight;
                break;
            case 3:
                layoutParams.width = parentWidth;
                layoutParams.height = parentHeight;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                break;
            default:
                double videoWidthValue = 1.0 * videoWidth;
                double parentWidthValue = 1.0 * parentWidth;
                double videoHeightValue = 1.0 * videoHeight;
                double parentHeightValue = 1.0 * parentHeight;
                // Keep aspect ratio: the side that overflows most relative to the parent is
                // fitted. A 1920x1080 video in a 1080x1920 parent compares 1.78 with 0.56, so
                // width is 1080 and height 1080/1920*1080 = 607.
                if (videoWidthValue / parentWidthValue <= videoHeightValue / parentHeightValue) {
                    layoutParams.width = (int) (parentHeightValue / videoHeightValue * videoWidthValue);
                    layoutParams.height = parentHeight;
                } else {
                    layoutParams.width = parentWidth;
                    layoutParams.height = (int) (parentWidthValue / videoWidthValue * videoHeightValue);
                }
                break;
        }
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
    }

    /**
     * True only on API 26 and later when the view's parent belongs to an Activity that is in
     * picture-in-picture mode.
     */
    public final boolean isInPictureInPictureMode(View view) {
        boolean isInPictureInPictureMode = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
        if (view != null && view.getParent()!= null && view.getParent() instanceof ViewGroup){
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent == null) return false;
            Context context = parent.getContext();
            if (context instanceof Activity){
                if (((Activity) context).isInPictureInPictureMode()){
                    isInPictureInPictureMode = true;
                }
            }
        }
        return isInPictureInPictureMode;
    }

    /**
     * Passes the values to the surface; does nothing before a surface exists.
     */
    public void setSurfaceParams(final int top, final int width, final int height) {
        if (surface != null) {
            surface.setSurfaceParams(top, width, height);
        }
    }

    /**
     * Reapplies the current mode and scale, for example after a configuration change.
     */
    public void updateVideoLayout() {
        Logger.log(tag, "updateVideoLayout mVideoMode=" + this.videoMode);
        setVideoLayout(this.videoMode, videoScale);
    }
}
