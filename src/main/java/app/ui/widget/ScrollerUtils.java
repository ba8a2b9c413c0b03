/*
 * Reads an OverScroller's current velocity and returns 0 on platform levels before Ice Cream
 * Sandwich, where that call is unavailable.
 */
package app.ui.widget;

import android.os.Build;
import android.widget.OverScroller;

public class ScrollerUtils {
    public static float getCurrentVelocity(OverScroller scroller) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return scroller.getCurrVelocity();
        } else {
            return 0f;
        }
    }
}
