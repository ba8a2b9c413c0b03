/*
 * Checks two things about local messages. The first is that a forced refresh stores fetched
 * messages and that, after a later unlock, the first active message opens in its dialog after a
 * delay of between two and four seconds. The second is that a message inserted by hand is shown as
 * many times as its display count allows and is then no longer active. Each test starts the local
 * server in setUp and stops it in tearDown. Every dialog activity the tests build is collected
 * through built so that tearDown can destroy it.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.db.LocalMessageDao;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.LocalMessageDialogActivity;
import com.mobile.indiapp.bean.local.LocalMessage;
import com.mobile.indiapp.receiver.ActionReceiver;

import java.time.Duration;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/** The hourly refresh fetches the local messages; after an unlock the first one shows in its dialog. */
@RunWith(RobolectricTestRunner.class)
public class LocalMessageManagerTest {

    /** The activities a test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records the controller so tearDown destroys it, then hands it back unchanged so the call can
     * wrap a build-and-setup chain inline.
     */
    private <A extends android.app.Activity> org.robolectric.android.controller.ActivityController<A> built(
            org.robolectric.android.controller.ActivityController<A> controller) {
        activities.add(controller);
        return controller;
    }

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and tearDown stops it again.
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Destroys every dialog activity built in the test, in the order it was built, before the
        // server goes away.
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            controller.destroy();
        }
        server.stop();
    }

    @Test
    public void fetchedMessagesShowAfterAnUnlock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the process state from the app's own package name before the manager is used.
        ProcessState.initProcess(app.getPackageName());
        // Grants the storage permissions before the refresh so the check runs with them in place.
        shadowOf(app).grantPermissions(PermissionHelper.storagePermissions);
        LocalMessageManager.getInstance().refreshCheck(true);
        // Polls until the refresh has written at least one active message, so get(0) below cannot
        // fail on an empty list.
        NetTestSupport.await(() -> !LocalMessageDao.getInstance().queryActiveMessages().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The empty body drains every queued started intent, so the next getNextStartedActivity
        // can only return what the unlock broadcast starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the forced check may already have shown the first one
        }
        LocalMessage first = LocalMessageDao.getInstance().queryActiveMessages().get(0);

        ActionReceiver.register();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Two seconds after the unlock nothing may have started yet. After two more seconds the
        // dialog must have started, which places the delay between 2 and 4 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalMessageDialogActivity.class.getName(), dialog.getComponent().getClassName());
        LocalMessageDialogActivity screen = built(Robolectric.buildActivity(LocalMessageDialogActivity.class, dialog).setup()).get();
        // The dialog built from the started intent must show the title of the first active message
        // read before the unlock.
        assertEquals(first.title, ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aMessageShowsAsOftenAsItsDisplayCountSays() {
        Application app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        LocalMessage twice = new LocalMessage();
        twice.msgId = 9001;
        twice.title = "Twice";
        twice.packageName = "com.example.twice";
        // The largest end time and weight keep this message active and make it the one picked on
        // both rounds, as the title check in the loop requires.
        twice.endTime = Long.MAX_VALUE;
        twice.weight = Integer.MAX_VALUE;
        twice.displayCount = 2;
        LocalMessageDao.getInstance().insertMessage(twice);
        // One round per display: each showNextMessage must report true and start a dialog titled
        // "Twice".
        for (int i = 0; i < 2; i++) {
            assertTrue(LocalMessageManager.getInstance().showNextMessage());
            LocalMessageDialogActivity screen = built(Robolectric.buildActivity(LocalMessageDialogActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup()).get();
            assertEquals("Twice", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        }
        // After its two showings, the message with id 9001 must be gone from the active list.
        for (LocalMessage left : LocalMessageDao.getInstance().queryActiveMessages()) {
            assertFalse(left.msgId == 9001);
        }
    }
}
