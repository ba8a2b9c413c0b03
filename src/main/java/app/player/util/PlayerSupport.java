package app.player.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether this device has a WebView to host a player page in, so the page can be loaded
 * before the first video is asked for.
 */
public final class PlayerSupport {

    private PlayerSupport() {
    }

    public static boolean isSupported(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return pm != null && pm.hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
    }
}
