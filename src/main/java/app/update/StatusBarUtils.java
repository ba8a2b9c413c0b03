package app.update;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

import app.detail.helper.StatusBarUtil;

/**
 * The translucent status bar of the main screens: the static checks and height come from
 * StatusBarUtil; an instance tints the placeholder bar that StatusBarUtil adds and fades it with
 * the page's scroll.
 */
public class StatusBarUtils extends StatusBarUtil {

    /**
     * What a page may ask of its host activity's status bar (BaseActivity.getThemeConfig).
     */
    public interface FeatureFragment {
        void setStatusBarAlpha(float alpha);

        void resetStatusBarAlpha();

        default void updateAlpha(float alpha) {
            setStatusBarAlpha(alpha);
        }

        default void applyStatusBar() {
            resetStatusBarAlpha();
        }

        default void applyTheme() {
            resetStatusBarAlpha();
        }

        default void applyTabsStatusBar() {
            resetStatusBarAlpha();
        }

        default void applyStatusBarStyle() {
            resetStatusBarAlpha();
        }
    }

    public interface StatusBarCallback extends FeatureFragment {
    }

    private final Activity activity;
    private int color = Color.TRANSPARENT;
    private float alpha = 1.0f;
    private StatusBarCallback callback;

    public StatusBarUtils(Activity activity) {
        this.activity = activity;
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isImmersive() {
        return isSupported();
    }

    public static boolean isTranslucent() {
        return isSupported();
    }

    public static boolean isStatusBarTransparent() {
        return isSupported();
    }

    public static boolean supportsTranslucentStatus() {
        return isSupported();
    }

    public static boolean hasStatusBarPadding() {
        return isSupported();
    }

    /**
     * Makes the activity's status bar translucent (with dark icons when asked) and adds the
     * placeholder bar this instance tints.
     */
    public void init(Activity target, boolean darkIcons) {
        if (!isSupported()) {
            return;
        }
        setTranslucentStatus(target);
        setDarkStatusBar(target.getWindow(), darkIcons);
    }

    /**
     * The host that pages reach through getThemeConfig.
     */
    public void setListener(boolean listen, StatusBarCallback callback) {
        this.callback = listen ? callback : null;
    }

    public void setStatusBarColor(int color) {
        this.color = color;
        apply();
    }

    /**
     * 0 shows the bar fully transparent, 1 in its full colour.
     */
    public void setAlpha(float alpha) {
        this.alpha = Math.max(0f, Math.min(1f, alpha));
        apply();
    }

    private void apply() {
        int a = Math.round(Color.alpha(color) * alpha);
        setStatusBarColor(activity, Color.argb(a, Color.red(color), Color.green(color), Color.blue(color)));
    }
}
