/*
 * Static helpers for ad rendering. They convert units against the display metrics, report screen
 * size with a per-process cache, place the AdChoices badge from a request's JSON extra, and check
 * whether a package is installed. The two AdChoices methods read the same "ad_choices" code but
 * return different encodings: one gives an index, the other a Gravity mask.
 */
package app.ads;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.plugin.AdPluginObject;

import org.json.JSONObject;

public class AdUtils {

    /**
     * Zero means not yet measured. Once set, later calls return the first measurement without
     * querying the display again.
     */
    public static int cachedWidth;
    public static int cachedHeight;

    public static boolean isBrowserAction(AdPluginObject object) {
        if(object.isBrowserAction()){
            return true;
        }
        return false;
    }

    public static int dpToSp(Context context, float dpValue) {
        // scaledDensity includes the user's font-size setting, unlike the density used below.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: with a density of 2.75, 10
        // dp gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int pxToDp(int pxValue) {
        // Divides by a fixed factor rather than the device density and truncates the result: 100
        // px / 1.9138756 = 52.25, returned as 52.
        float scale = 1.9138756F;
        return (int) (pxValue / scale);
    }

    public static int getScreenWidth(Context context) {
        if (cachedWidth != 0) {
            return cachedWidth;
        }

        // A null context returns 0 without caching, so a later call that has a context still
        // measures.
        if (context == null) {
            return 0;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        try {
            Point point = new Point();
            // getSize is invoked through reflection, and any failure falls back to getWidth.
            // Height below uses the same pattern.
            Display.class.getMethod("getSize", Point.class).invoke(display, point);
            width = point.x;
        } catch (Exception e) {
            width = display.getWidth();
        }

        cachedWidth = width;
        return width;
    }

    public static int getScreenHeight(Context context) {
        if (cachedHeight != 0) {
            return cachedHeight;
        }

        if (context == null) {
            return 0;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height;
        try {
            Point point = new Point();
            Display.class.getMethod("getSize", Point.class).invoke(display, point);
            height = point.y;
        } catch (Exception e) {
            height = display.getHeight();
        }

        cachedHeight = height;
        return height;
    }

    public static int getAdChoicesGravityRight(AdRequestInfo adRequestInfo){
        int adchoicesGravity = 0;
        // Returns 0 (the same as "lt") when there is no extra, the JSON fails to parse, or the
        // code is missing or unknown. Otherwise "lt", "rt", "lb" and "rb" map to 0 to 3.
        if (adRequestInfo != null  && adRequestInfo.getExtra() != null) {
            String extraInfo = adRequestInfo.getExtra();
            try {
                JSONObject jsonObj = new JSONObject(extraInfo);
                // optString yields an empty string for a missing key, and an empty string matches
                // no case.
                String adchoices = jsonObj.optString("ad_choices");
                switch (adchoices) {
                    case "lt":
                        adchoicesGravity = 0;
                        break;
                    case "rt":
                        adchoicesGravity = 1;
                        break;
                    case "lb":
                        adchoicesGravity = 2;
                        break;
                    case "rb":
                        adchoicesGravity = 3;
                        break;
                }
            } catch (Exception e) {
            }
        }
        return adchoicesGravity;
    }

    public static int getAdChoicesGravity(AdRequestInfo adRequestInfo) {
        // The default is bottom-end, which is also what "rb" produces. Parse errors are swallowed
        // and keep this default.
        int adchoicesGravity = Gravity.END | Gravity.BOTTOM;
        if (adRequestInfo != null && adRequestInfo.getExtra() != null) {
            String extraInfo = adRequestInfo.getExtra();
            try {
                JSONObject jsonObj = new JSONObject(extraInfo);
                String adchoices = jsonObj.optString("ad_choices");
                switch (adchoices) {
                    case "lt":
                        adchoicesGravity = Gravity.TOP | Gravity.START;
                        break;
                    case "rt":
                        adchoicesGravity = Gravity.TOP | Gravity.END;
                        break;
                    case "lb":
                        adchoicesGravity = Gravity.BOTTOM | Gravity.START;
                        break;
                    case "rb":
                        adchoicesGravity = Gravity.BOTTOM | Gravity.END;
                        break;
                }
            } catch (Exception e) {
            }
        }
        return adchoicesGravity;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)){
            return false;
        }
        try {
            // getPackageInfo throws when the package is absent, so reaching the return means the
            // package is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
