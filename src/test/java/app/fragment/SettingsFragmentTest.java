/*
 * Robolectric tests of SettingActivity against a stub store. Rows are tapped, and each stored
 * value is read back through DownloadPaths and AutoUpdateSettings rather than from the views. A
 * second activity is then built to show that its icons come from what was stored. Another test
 * adds this device's id to the catalogue's test devices and waits for the debug row to appear.
 * setUp sets the process state, grants storage permissions and starts the server; tearDown
 * destroys the still-live activities before stopping the server.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.download.DownloadPaths;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.sdk.setup.ActivationHelper;
import app.util2.AutoUpdateSettings;

import com.gamefun.apk2v.R;
import com.google.gson.JsonArray;
import com.mobile.indiapp.activity.SettingActivity;
import com.prinerel.debug.DebugSwitchActivity;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/** The settings screen: each switch row flips its icon, is stored, and is read back when the screen opens again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the process state from the package name before any settings screen is built.
        ProcessState.initProcess(app.getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        server = NetTestSupport.startServer();
    }

    /** The activities this test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records the controller for tearDown and returns it, so a build can be wrapped inline.
     */
    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> keep(
            org.robolectric.android.controller.ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

    private void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            // Activities that are already destroyed are left alone, so each one goes through the
            // teardown lifecycle at most once.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @After
    public void tearDown() {
        destroyActivities();
        server.stop();
    }

    @Test
    public void switchesAreStoredAndReadBackAndTheDebugRowOpensTheDebugScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity settings = keep(Robolectric.buildActivity(SettingActivity.class)).setup().get();
        // With nothing stored yet, the first and third switches start selected.
        assertTrue(settings.findViewById(R.id.settings_first_icon).isSelected());
        assertTrue(settings.findViewById(R.id.third_icon).isSelected());

        // Three rows are tapped and the stored values are read straight from their stores;
        // auto-delete of the APK is not tapped and reads true.
        settings.findViewById(R.id.first_row).performClick();
        settings.findViewById(R.id.third_row).performClick();
        settings.findViewById(R.id.seventh_row).performClick();
        assertFalse(DownloadPaths.isAutoInstall(app));
        assertFalse(AutoUpdateSettings.isSetting3Enabled(app));
        assertFalse(AutoUpdateSettings.isSetting6Enabled(app));
        assertTrue(DownloadPaths.isAutoDeleteApk(app));

        // A new screen reads the stored values when it is created, so its icons matching the taps
        // shows they were persisted, not just held by the first screen.
        Activity again = keep(Robolectric.buildActivity(SettingActivity.class)).setup().get();
        assertFalse(again.findViewById(R.id.settings_first_icon).isSelected());
        assertFalse(again.findViewById(R.id.third_icon).isSelected());
        assertFalse(again.findViewById(R.id.seventh_icon).isSelected());
        assertTrue(again.findViewById(R.id.settings_second_icon).isSelected());

        // Tapping the same row again turns auto-install back on, so a row flips its value rather
        // than only setting it.
        again.findViewById(R.id.first_row).performClick();
        assertTrue(DownloadPaths.isAutoInstall(app));

        // performClick runs the row's listener whatever the row's visibility, so this check does
        // not depend on test-device status.
        again.findViewById(R.id.debug_row).performClick();
        assertEquals(DebugSwitchActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDebugRowShowsOnATestDevice() throws Exception {
        // the store's catalogue names this device, by the id its requests carry, a test device
        JsonArray testDevices = new JsonArray();
        // getDid gives the id this device's requests carry, so the catalogue entry matches this
        // device.
        testDevices.add(ActivationHelper.getDid());
        server.catalogue.root.add("testDevices", testDevices);
        Activity settings = keep(Robolectric.buildActivity(SettingActivity.class)).setup().get();
        // Polls because the catalogue holding the device list is fetched after the screen opens.
        NetTestSupport.await(() -> settings.findViewById(R.id.debug_row).getVisibility() == View.VISIBLE);
    }
}
