/*
 * Makes an activity's status bar transparent or translucent and lays a colorable placeholder view
 * over it. It also offers helpers that color that view, report the status bar height and switch
 * the status bar icons to dark through two vendor-specific reflection routes. setStatusBarColor
 * only has an effect after setTranslucentStatus has added the placeholder view to the activity's
 * content.
 */
package app.detail.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mobile.indiapp.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
    /**
     * The cached height; 0 means not yet measured, so a measured height of 0 is fetched again on
     * each call.
     */
    public static int statusBarHeight;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatus(Activity activity) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        // From API 21 the window draws its own bar background, content is laid out under the bar,
        // and the bar is made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // On API 19 and 20, dark icons are tried first, then the bar is made translucent by a
            // window flag.
            setDarkStatusBar(window, true);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The placeholder is sized to the status bar height and appended to the content view; each
        // call appends another one.
        View v = new View(activity);
        v.setId(R.id.status_bar_view);
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewRectUtils.getStatusBarHeight(activity));
        contentView.addView(v, lp);
    }

    /**
     * Returns true only when the vendor class, its dark-mode field and setExtraFlags all resolve
     * by reflection and the call succeeds; any exception gives false.
     */
    public static boolean setMiuiDarkMode(Window window, boolean darkmode) {
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The second argument is a mask: dark sets the flag bit, and light writes 0 under
                // the same mask, which clears only that bit.
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//dark mode
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//light mode
                }
                return true;
            } catch (Exception e) {
                // MIUI window flags not available on this ROM
            }
        }
        return false;
    }

    public static boolean setDarkStatusBar(Window window, boolean darkModeOn) {
        // The second route is tried only when the first returns false.
        return setMiuiDarkMode(window, darkModeOn) || setMeizuDarkMode(window, darkModeOn);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        View statusBarView = contentView.findViewById(R.id.status_bar_view);
        // Without a prior setTranslucentStatus call there is no placeholder, and the color is
        // ignored.
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Below API 19 this reports 0 and leaves the cache unset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        if (statusBarHeight == 0) {
            statusBarHeight = ViewRectUtils.getStatusBarHeight(context);
        }
        return statusBarHeight;
    }

    /**
     * Reads a private static bit and a private per-window flags field by reflection, sets or
     * clears the bit, and writes the attributes back; it returns true only if all steps succeed.
     */
    public static boolean setMeizuDarkMode(Window win, boolean darkModeOn) {
        boolean result = false;
        if (win != null) {
            try {
                WindowManager.LayoutParams lp = win.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkModeOn) {
                    // For example, with flags 4 and bit 2, dark gives 6, and light applied to 6
                    // gives back 4.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // setAttributes is what makes the window apply the changed flags.
                win.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                // Meizu window flags not available on this ROM
            }
        }
        return result;
    }
}
