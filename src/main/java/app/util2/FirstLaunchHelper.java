package app.util2;

import com.mobile.indiapp.common.NineAppsApplication;

/**
 * Runs when a version of the app starts for the first time.
 */
public class FirstLaunchHelper {

    /**
     * Keeps the time of the app's very first run ("key_first_run_time"); later versions keep
     * the stored time.
     */
    public static void onFirstLaunch() {
        if (PrefsStore.getLong(NineAppsApplication.getContext(), "key_first_run_time", 0L) == 0L) {
            PrefsStore.putLong(NineAppsApplication.getContext(), "key_first_run_time", System.currentTimeMillis());
        }
    }
}
