package video.player.lib.core.util;

import android.content.Context;

/**
 * The application context last handed in by a player core.
 */
public class ContextHolder {
    public static Context context;

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}
