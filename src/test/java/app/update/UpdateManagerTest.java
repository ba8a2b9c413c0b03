/*
 * Checks the update check against the local store server. Apps are fed to onPackageFound through
 * install, which registers a PackageInfo with Robolectric's package manager, and the test waits
 * for the resulting map from getUpdateApps. The second test adds a catalogue entry for the app
 * itself whose minimum version is one above the installed one. It then runs onComplete and expects
 * checkForceUpdate to start ForceUpdateActivity. tearDown removes the app's own entry from the
 * shared manager, and that entry would otherwise outlive the test.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.message.helper.ProcessState;

import com.google.gson.JsonObject;
import com.mobile.indiapp.activity.AppUpdateActivity;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.prinerel.update.ForceUpdateActivity;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StoreServer;

/** The update check: installed apps the store has a newer version of are listed as updates. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // this app's own entry would send every later screen to the forced update
        UpdateManager.getInstance().getUpdateApps().remove(RuntimeEnvironment.getApplication().getPackageName());
        server.stop();
    }

    /**
     * versionName is derived from the code, so 241 becomes "241.0". The same PackageInfo is
     * returned so that it can be passed straight to onPackageFound.
     */
    private static PackageInfo install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void anOlderInstalledAppIsListedWithTheStoresVersion() throws Exception {
        UpdateManager manager = UpdateManager.getInstance();
        // Both apps are reported, but only weathernow (installed at 400) is expected in the map,
        // carrying the store's version "502"; quicknotes at 241 must stay out.
        manager.onPackageFound(install("com.example.quicknotes", 241));
        manager.onPackageFound(install("com.example.weathernow", 400));
        // The wait covers only weathernow, so quicknotes' absence is checked at the moment
        // weathernow has arrived.
        NetTestSupport.await(() -> manager.getUpdateApps().containsKey("com.example.weathernow"));

        AppUpdateBean update = manager.getUpdateApps().get("com.example.weathernow");
        assertEquals("502", update.getVersionCode());
        assertFalse(manager.getUpdateApps().containsKey("com.example.quicknotes"));
    }

    @Test
    public void anInstalledVersionBelowTheStoresMinimumOpensTheForcedUpdate() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        String own = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo installed = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(own, 0);
        // deepCopy leaves catalogue entry 1001 as it was; the copy becomes a new entry with id
        // 9001 for this app's package.
        JsonObject entry = server.catalogue.byId(1001).deepCopy();
        entry.addProperty("id", 9001);
        entry.addProperty("packageName", own);
        // Both the store's version and its minimum are one above the installed code. For example,
        // installed 5 gives 6 and 6, so the installed version sits below the minimum.
        entry.addProperty("versionCode", installed.versionCode + 1);
        entry.addProperty("versionName", "9.9");
        entry.addProperty("minVersionCode", installed.versionCode + 1);
        server.catalogue.apps.add(entry);

        UpdateManager manager = UpdateManager.getInstance();
        // the check the app runs by itself once its scan of installed apps (which leaves itself out) is done
        manager.onComplete();
        NetTestSupport.await(() -> manager.getUpdateApps().containsKey(own));

        ActivityController<AppUpdateActivity> screen = Robolectric.buildActivity(AppUpdateActivity.class).setup();
        // Runs the forced-update check from a live screen.
        manager.checkForceUpdate(screen.get());
        boolean forced = false;
        // Drains every intent the screen started, and sets forced if any intent names
        // ForceUpdateActivity. An intent without a component is skipped.
        for (Intent next; (next = shadowOf(screen.get()).getNextStartedActivity()) != null; ) {
            forced |= next.getComponent() != null && ForceUpdateActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(forced);
        // Takes the screen through pause, stop and destroy so it does not outlive the test.
        screen.pause().stop().destroy();
    }
}
