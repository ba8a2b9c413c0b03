/*
 * Calls the running application's main-process start directly, then reads back what it left
 * behind: the services it started, the work it queued under the worker's class name as tag, and
 * the activation time in the app preferences. The second test seeds that time first and checks
 * that it survives the start.
 */
package com.mobile.indiapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.WorkManager;

import app.util2.PrefsStore;

import com.mobile.indiapp.jobservices.AppWorker;
import com.mobile.indiapp.service.NineAppsService;
import com.mobile.indiapp.service.WorkerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main process's start: the start-up tasks start the services, queue the app scan and keep the activation time. */
@RunWith(RobolectricTestRunner.class)
public class NineAppsApplicationTest {

    @Test
    public void mainProcessStartStartsTheServicesAndQueuesTheAppScan() throws Exception {
        NineAppsApplication app = NineAppsApplication.getInstance();
        app.onMainProcessCreate();

        List<String> services = new ArrayList<>();
        Intent started;
        // Drains the started-service queue until it returns null, so the check does not depend on
        // the order the services were started in.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            services.add(started.getComponent().getClassName());
        }
        assertTrue(services.contains(NineAppsService.class.getName()));
        assertTrue(services.contains(WorkerService.class.getName()));
        // Exactly one work item may carry the worker's tag; get() blocks on the returned future.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(AppWorker.class.getName()).get().size());
        // Any positive value shows the start wrote a time.
        assertTrue(PrefsStore.getLongOrMinusOne(app, "KEY_APP_ACTIVATE_TIME") > 0);
    }

    @Test
    public void aLaterStartKeepsTheFirstActivationTime() {
        NineAppsApplication app = NineAppsApplication.getInstance();
        // The seeded 1000 stands for an earlier start and must come through the call unchanged.
        PrefsStore.putLongInAppPrefs(app, "KEY_APP_ACTIVATE_TIME", 1000L);

        app.onMainProcessCreate();

        assertEquals(1000L, PrefsStore.getLongOrMinusOne(app, "KEY_APP_ACTIVATE_TIME"));
    }
}
