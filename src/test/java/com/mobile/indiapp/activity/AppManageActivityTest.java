/*
 * Runs the app manager's flow on Robolectric's shadow package manager. The test installs one fake
 * package with a label, a uid and a bitmap icon, and runs the scan service in line on the test
 * thread. It then opens the screen and polls the main looper until the list and the icon have
 * loaded. After that it ticks the row, checks the uninstall intent, and sends a package-removed
 * broadcast to see the row go. Every activity built through built is destroyed in tearDown.
 */
package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.receiver.PackageChangeReceiver;
import com.mobile.indiapp.service.AppIntentService;

import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.update.PackageManagerHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The installed-app scan fills the app manager's list; a ticked app is handed to the system's uninstall screen and
 * leaves the list when the system reports it removed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManageActivityTest {

    /** The activities a test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records the controller so tearDown destroys it, even when an assertion fails before the
     * test's end, and hands it back unchanged for chaining.
     */
    private <A extends android.app.Activity> org.robolectric.android.controller.ActivityController<A> built(
            org.robolectric.android.controller.ActivityController<A> controller) {
        activities.add(controller);
        return controller;
    }

    @After
    public void tearDown() {
        // @After runs after a failing test too, so each activity built here is destroyed whatever
        // the outcome.
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            controller.destroy();
        }
    }

    @Test
    public void scannedAppsAreListedAndTheTickedOneIsUninstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the permissions in PermissionHelper.storagePermissions to the shadow application,
        // so checks against them pass in this test.
        shadowOf(app).grantPermissions(PermissionHelper.storagePermissions);
        // the host runs the ":worker" providers in this one process: it stays the main one
        ProcessState.initProcess(app.getPackageName());
        // A bare PackageInfo is enough for the shadow; nonLocalizedLabel supplies the label
        // "Puzzle" asserted below without any resources.
        PackageInfo puzzle = new PackageInfo();
        puzzle.packageName = "com.example.puzzle";
        puzzle.versionName = "1.2";
        puzzle.applicationInfo = new ApplicationInfo();
        puzzle.applicationInfo.packageName = puzzle.packageName;
        puzzle.applicationInfo.uid = 10123;
        puzzle.applicationInfo.nonLocalizedLabel = "Puzzle";
        shadowOf(app.getPackageManager()).installPackage(puzzle);
        // A real Bitmap-backed drawable, so the later wait can tell the loaded icon apart from the
        // placeholder by its BitmapDrawable type.
        shadowOf(app.getPackageManager()).setApplicationIcon(puzzle.packageName,
                new android.graphics.drawable.BitmapDrawable(app.getResources(), android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888)));
        // Maps uid 10123, the one set on applicationInfo above, back to the package name for
        // lookups by uid.
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, puzzle.packageName);

        // Calls onHandleIntent directly on the created service, so the scan finishes before the
        // next line rather than on a worker thread.
        Robolectric.buildService(AppIntentService.class, new Intent(app, AppIntentService.class))
                .create().get().onHandleIntent(null);
        assertEquals(1, PackageManagerHelper.getInstance().getPackageList().size());

        AppManageActivity screen = built(Robolectric.buildActivity(AppManageActivity.class).setup()).get();
        RecyclerView list = screen.findViewById(R.id.rv_uninstall_apps);
        // Polls for up to 10 seconds, sleeping 20 ms and running queued main-looper work each
        // round, because the adapter is filled asynchronously; on timeout the assertions below
        // fail.
        long end = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // RecyclerView lays out no children until measured and laid out, and getChildAt(1) would
        // return null without this.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // the sort menu heads the list
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 1 is the first app row.
        assertEquals("Puzzle", ((TextView) list.getChildAt(1).findViewById(R.id.tv_app_name)).getText().toString());
        // its icon comes through the app's Glide module in place of the placeholder
        android.widget.ImageView icon = list.getChildAt(1).findViewById(R.id.iv_view_app_item_icon);
        end = System.currentTimeMillis() + 10000;
        while (!(icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        // a tap anywhere on the row ticks it
        list.getChildAt(1).performClick();
        // With the one row ticked, the delete button starts the system uninstall screen, which the
        // shadow records instead of opening.
        screen.findViewById(R.id.delete_btn).performClick();

        // getNextStartedActivity returns the oldest recorded start and removes it from the
        // shadow's queue.
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.puzzle", uninstall.getDataString());

        // the system removes it: the package broadcast (the start registers its receiver) takes it off the list
        PackageChangeReceiver.register();
        // The package leaves the shadow package manager before the broadcast, so anything that
        // queries it while handling the broadcast no longer finds it.
        shadowOf(app.getPackageManager()).removePackage(puzzle.packageName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + puzzle.packageName)));
        // Broadcasts are delivered on the main looper, so idling runs the receiver before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the sort-menu header is left, so the count falls from 2 to 1.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
