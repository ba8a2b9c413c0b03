/*
 * Finds the Activity behind a Context and changes or reads its window and orientation state. Each
 * method that changes state first unwraps the context through getActivity and does nothing when no
 * Activity is found, as with the application context. The fullscreen pair swaps two window flags
 * so that only one of them is set after each call.
 */
package app.sp.hook;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityUtils {
    /**
     * Expects an ActivityInfo SCREEN_ORIENTATION value, which is a different constant set from the
     * Configuration value that getOrientation returns.
     */
    public static final void setOrientation(Context context, int orientation) {
        if (context != null) {
            Activity activity = getActivity(context);
            if (activity != null) {
                activity.setRequestedOrientation(orientation);
            }
        }
    }

    public static final void enterFullscreen(Context context) {
        Activity activity = getActivity(context);
        if (activity != null) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static final boolean isFullscreen(Context context) {
        Activity it = getActivity(context);
        if (it != null) {
            Window window = it.getWindow();
            Intrinsics.checkNotNullExpressionValue(window, "activity.window");
            // Bit test: true only when the FULLSCREEN bit is set, whatever the other window flags
            // hold.
            return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        return false;
    }

    /**
     * Walks down the ContextWrapper chain through getBaseContext until it reaches an Activity or a
     * context that is not a wrapper, which yields null.
     */
    public static final Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static final void exitFullscreen(Context context) {
        Activity activity = getActivity(context);
        if (activity != null) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Reads the current Configuration orientation from any context, so it works without an
     * Activity; unlike the other methods, it rejects a null context through the parameter check.
     */
    public static final int getOrientation(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Resources resources = context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
        Configuration configuration = resources.getConfiguration();
        return configuration.orientation;
    }
}
