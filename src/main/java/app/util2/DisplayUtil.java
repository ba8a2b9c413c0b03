/*
 * Converts between dp, sp and pixels using the display metrics, and reads the screen size and the
 * status bar height. Width and height are read once from the default display and kept in static
 * caches. After that, later calls return the first values read, even when the context is null.
 */
package app.util2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.mobile.indiapp.common.NineAppsApplication;

import java.lang.reflect.Field;

public class DisplayUtil {

    /**
     * Zero means the width has not been read yet; once getScreenWidth fills it, that value is
     * returned from then on.
     */
    public static int screenWidthCache;
    public static int screenHeightCache;

    public static float getDensity(final Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float sp2px(final Context context, final float spVal) {
        return spVal * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int px2dp(final Context context, final float pxVal) {
        // Adding 0.5 before the int cast rounds to the nearest value: 100 px at density 3.0 gives
        // 33.3 + 0.5, which casts to 33.
        return (int) (pxVal / getDensity(context) + 0.5f);
    }

    public static int dp2px(final Context context, final float dpVal) {
        return (int) (dpVal * getDensity(context) + 0.5f);
    }

    // Reads the system status bar height through the internal dimen resource
    public static int getStatusBarHeight(final Context context) {
        // Creates an instance of the dimen class and reads its status_bar_height field as a
        // resource id through toString, then resolves that id to pixels. Any failure along the way
        // returns 0.
        try {
            Class<?> cls = Class.forName("com.android.internal.R$dimen");
            Object dimen = cls.newInstance();
            Field field = cls.getField("status_bar_height");
            int temp = Integer.parseInt(field.get(dimen).toString());
            return context.getResources().getDimensionPixelSize(temp);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getScreenWidth(final Context context) {
        if (screenWidthCache != 0) {
            return screenWidthCache;
        }

        // This check comes after the cache check, so a null context still gets a cached width.
        if (context == null) {
            return 0;
        }
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowMgr.getDefaultDisplay();
        screenWidthCache = display.getWidth();

        return screenWidthCache;
    }

    public static String getScreenSize(Context context) {
        // Returns the width first, as in "1080x1920".
        return String.valueOf(getScreenWidth(context)) + "x" + String.valueOf(getScreenHeight(context));
    }

    public static int getScreenHeight(final Context context) {
        if (screenHeightCache != 0) {
            return screenHeightCache;
        }

        if (context == null) {
            return 0;
        }
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowMgr.getDefaultDisplay();
        screenHeightCache = display.getHeight();
        return screenHeightCache;
    }

    /**
     * Rounds the same way as dp2px but uses the application context, so the caller passes none: 10
     * dp at density 2.75 gives 27.5 + 0.5, which casts to 28.
     */
    public static int dpToPx(float dp) {
        Context context = NineAppsApplication.getContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        float px = dp * (displayMetrics.density);
        return (int) (px + 0.5f);
    }
}
