package app.util2;

import android.content.Context;
import android.content.Intent;

import com.mobile.indiapp.service.EcmoService;

/**
 * Raises the process's priority: EcmoService goes to the foreground briefly and stops itself.
 */
public class DaemonUtils {

    public static void startDaemon(Context context) {
        try {
            context.startService(new Intent(context, EcmoService.class));
        } catch (IllegalStateException | SecurityException e) {
            LogUtils.logVerbose("DaemonUtils", "startDaemon failed: " + e.getMessage());
        }
    }
}
