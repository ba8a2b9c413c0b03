/*
 * enterFullScreenView records the player view's parent, child index, layout params and the
 * requested orientation, then reparents the view at match-parent size and forces sensor landscape.
 * exitFullScreen uses those recorded values to undo it. originalParent acts as the full-screen
 * flag: it is non-null only between a successful enter and the next exit.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full screen for a manager's player: the player view moves from its container onto the whole
 * screen (landscape) and back into the same container, at the same place, on exit.
 */
public final class FullScreenController {

    public final Context context;
    public final MediaManager manager;
    public ViewGroup originalParent;
    public int originalIndex;
    public ViewGroup.LayoutParams originalParams;
    public int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public FullScreenController(Context context, MediaManager manager) {
        this.context = context;
        this.manager = manager;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity turns up; an application context gives null.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void enterFullScreenView() {
        View player = manager.mediaPlayer;
        Activity activity = findActivity(context);
        // A second enter is ignored while originalParent is still set, and a view without a
        // ViewGroup parent would have nowhere to return to.
        if (player == null || activity == null || originalParent != null || !(player.getParent() instanceof ViewGroup)) {
            return;
        }
        originalParent = (ViewGroup) player.getParent();
        originalIndex = originalParent.indexOfChild(player);
        originalParams = player.getLayoutParams();
        originalParent.removeView(player);
        ViewGroup screen = activity.findViewById(android.R.id.content);
        screen.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        originalOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public void exitFullScreen() {
        View player = manager.mediaPlayer;
        Activity activity = findActivity(context);
        if (player == null || originalParent == null) {
            return;
        }
        if (player.getParent() instanceof ViewGroup) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        // Clamped because the container may have lost children meanwhile; index 3 with only 2
        // children left appends at 2.
        originalParent.addView(player, Math.min(originalIndex, originalParent.getChildCount()), originalParams);
        // Clearing this allows the next enter.
        originalParent = null;
        if (activity != null) {
            activity.setRequestedOrientation(originalOrientation);
        }
    }
}
