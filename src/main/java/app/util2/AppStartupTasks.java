package app.util2;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.service.AlarmIntentService;

/**
 * The work started once the first screen is up: the alarm service sets its daily and hourly
 * alarms (and runs the overdue ones at once).
 */
public class AppStartupTasks {

    public static void runStartupTasks() {
        AlarmIntentService.startWithAction(NineAppsApplication.getContext(), "ACTION_INITIAL");
    }
}
