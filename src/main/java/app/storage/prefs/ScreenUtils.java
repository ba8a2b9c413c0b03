/*
 * Converts dp to pixels and caches screen width and height in static fields after the first
 * lookup.
 */
package app.storage.prefs;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * 0 means not yet read. Once set, the value is never refreshed, so later size changes are not
     * picked up.
     */
    public static int screenWidth = 0;

    public static int screenHeight = 0;

    /**
     * density dips -> pixels
     *
     * @param context 当前上下文
     * @param dpValue dips
     * @return pixels
     */
    public static int dp2px(Context context, float dpValue) {
        if (context == null) {
            return 0;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.625 gives 26.25 +
        // 0.5, which truncates to 26.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
    	if (context == null) {
    		// Without a context the cached value is returned, which is 0 if it was never loaded.
    		return screenHeight;
    	}
        if (screenHeight != 0) {
            return screenHeight;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        return screenHeight;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
    	if (context == null) {
    		return screenWidth;
    	}
        if (screenWidth != 0) {
            return screenWidth;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        return screenWidth;
    }
    
    

    /**
     * @return string like 1080x1920 (width x height)
     */
    public static String getScreenResolution(Context context) {
        // For example, width 1080 and height 1920 give "1080x1920".
        return getScreenWidth(context) + "x" + getScreenHeight(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return app.util2.NetworkUtils.isNetworkAvailable(context);
    }
}
