/*
 * Robolectric test that runs AlarmIntentService's initial action and follows the chain it starts:
 * alarm broadcasts reach AlarmReceiver, which starts the service again with each job's action. The
 * test handles those starts on the test thread. It then checks that both jobs ran, that the hourly
 * job stored its run time, and that each job's next alarm is set one period ahead.
 */
package com.mobile.indiapp.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mobile.indiapp.receiver.AlarmReceiver;

import app.message.helper.ProcessState;
import app.util2.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.server.StoreServer;

/** On the first start the daily and hourly jobs are overdue: they run at once and set their next alarms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmIntentServiceTest {

    /**
     * A stub store server runs for each test: it is started in setUp and stopped in tearDown.
     */
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void overdueJobsRunAtOnceAndScheduleTheirNextRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        // The service is only created, so the test can call onHandleIntent directly and
        // synchronously instead of through the service's own worker.
        AlarmIntentService service = Robolectric.buildService(AlarmIntentService.class).create().get();
        long before = System.currentTimeMillis();

        service.onHandleIntent(new Intent("ACTION_INITIAL"));
        // Idling the main looper delivers the broadcasts posted so far, so AlarmReceiver can start
        // the service.
        shadowOf(Looper.getMainLooper()).idle();
        // the alarms' broadcasts reach AlarmReceiver, which hands each action back to the service
        List<String> actions = new ArrayList<>();
        Intent next;
        // Handling an action can start further services; the same loop picks those up until the
        // queue is empty. Starts aimed at other components are dropped.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (AlarmIntentService.class.getName().equals(next.getComponent().getClassName())) {
                actions.add(next.getAction());
                service.onHandleIntent(next);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(actions.contains("ACTION_DAY_INTERVAL"));
        assertTrue(actions.contains("ACTION_HOUR_INTERVAL"));
        // The hourly job stores its run time under its action name, and that time must not be
        // earlier than the test's start.
        assertTrue(PrefsStore.getLongOrMinusOne(app, "ACTION_HOUR_INTERVAL") >= before);
        long hour = 0;
        long day = 0;
        // If several alarms for AlarmReceiver carry the same action, the one seen last sets the
        // trigger time.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (AlarmReceiver.class.getName().equals(fired.getComponent().getClassName())) {
                if ("ACTION_HOUR_INTERVAL".equals(fired.getAction())) {
                    hour = alarm.getTriggerAtMs();
                } else if ("ACTION_DAY_INTERVAL".equals(fired.getAction())) {
                    day = alarm.getTriggerAtMs();
                }
            }
        }
        // With before = 1000000, the hourly trigger must fall strictly between 4540000 and
        // 4660000; the daily check works the same way with 86400000.
        assertTrue(Math.abs(hour - before - 3600000L) < 60000L);
        assertTrue(Math.abs(day - before - 86400000L) < 60000L);
    }
}
