package app.sdk.setup;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;

/**
 * The folder of the app's log files (crash logs among them), which LogUploader zips and sends.
 */
public final class LogInitializer {

    public static String logDir;

    public static synchronized void initLogger() {
        if (logDir != null) {
            return;
        }
        File dir = new File(NineAppsApplication.getContext().getFilesDir(), "logs");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        logDir = dir.getAbsolutePath();
    }
}
