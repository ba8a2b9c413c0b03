package app.detail.helper;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Where views sit on the screen, and the height of the status bar above them.
 */
public class ViewRectUtils {

    /**
     * The view's bounds in screen coordinates.
     */
    public static Rect getViewRect(Context context, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * The system's status bar height in pixels; 0 when the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
