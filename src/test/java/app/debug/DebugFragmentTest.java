/*
 * Checks the debug switch screen against a local store server that each test starts and stops.
 * Clicking the network switch row flips a boolean in the "pref_debug" prefs and the selected state
 * of its icon. Clicking the upload row must send a request to the server's must-have-columns path.
 * Built activities are put through pause, stop and destroy before the server stops.
 */
package app.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.util2.PrefsStore;

import com.gamefun.apk2v.R;
import com.prinerel.debug.DebugSwitchActivity;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StoreServer;

/** The debug screen: its switches are kept in the debug prefs and it can ask for the must-have columns. */
@RunWith(RobolectricTestRunner.class)
public class DebugFragmentTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test so that requests made during the test have somewhere to go.
        server = NetTestSupport.startServer();
    }

    /** The activities this test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records a controller so destroyActivities can tear it down after the test, and returns it
     * unchanged for chaining.
     */
    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> keep(
            org.robolectric.android.controller.ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

    private void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            // Skips an activity that has already been destroyed, since driving it through its
            // lifecycle a second time would fail.
            if (!controller.get().isDestroyed()) {
                // Pause, stop and destroy run in the order the platform uses.
                controller.pause().stop().destroy();
            }
        }
    }

    @After
    public void tearDown() {
        destroyActivities();
        // The server stops only after the activities are gone, so no screen is still using it when
        // it goes.
        server.stop();
    }

    @Test
    public void networkSwitchTogglesTheDebugPrefAndUploadAsksForTheMustHaveColumns() throws Exception {
        Activity activity = keep(Robolectric.buildActivity(DebugSwitchActivity.class)).setup().get();

        activity.findViewById(R.id.sv_network_switch).performClick();
        // The first click writes true under "network_switch"; false is only the default for a
        // missing key.
        assertTrue(PrefsStore.getBooleanFromNamedPrefs("pref_debug", "network_switch", false));
        assertTrue(activity.findViewById(R.id.iv_switch_network).isSelected());
        activity.findViewById(R.id.sv_network_switch).performClick();
        // A second click sets the key back to false, so the row toggles rather than only switching
        // on.
        assertFalse(PrefsStore.getBooleanFromNamedPrefs("pref_debug", "network_switch", false));

        activity.findViewById(R.id.sv_upload_mh).performClick();
        // Polls until the server has recorded at least one request to /app.mustHaveColumns, since
        // the upload runs off the test thread.
        NetTestSupport.await(() -> !server.recorded("/app.mustHaveColumns").isEmpty());
    }
}
