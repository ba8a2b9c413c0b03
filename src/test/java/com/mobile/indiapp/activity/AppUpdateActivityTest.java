/*
 * Covers the update screen against a stub store server that each test starts and stops. setUp
 * marks this process as the main one again, drops download tasks left by earlier tests, grants
 * storage permissions, and mounts shadow external storage with registered StatFs numbers.
 * installOldCricketScore puts version 1 of a package in the shadow package manager, reports it to
 * PackageManagerHelper, and waits until UpdateManager lists it. The tests then check that "update
 * all" downloads the store's version, that a GP channel hides the savings text after a reload, and
 * that a second intent leaves the footer count unchanged.
 */
package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.update.PackageManagerHelper;
import app.update.UpdateManager;
import app.util2.ChannelUtils;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StoreServer;

/** The update list: "update all" downloads the store's newer version of each app it lists. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateActivityTest {

    private StoreServer server;
    /**
     * Stays null until a test builds the screen, which is why tearDown checks it.
     */
    private ActivityController<AppUpdateActivity> screen;

    @Before
    public void setUp() throws Exception {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        // the tasks of earlier tests in this process (a finished one would be installed, not fetched)
        DownloadManager2.getInstance().downloadTasks.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs reports 100,000 total, free and available blocks for the external storage
        // directory, so free-space queries on it return a nonzero size.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Takes the activity back down through pause, stop and destroy in lifecycle order
            // before the server goes, so nothing of the screen keeps using it.
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /** An old version of Cricket Score is installed, and the update check lists the store's newer one. */
    private static PackageInfo installOldCricketScore() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.cricketscore";
        // versionCode 1 is the installed version that the update check weighs against the store's
        // entry.
        old.versionCode = 1;
        old.versionName = "1.0";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
        UpdateManager.getInstance();
        // as the package receiver hears of the install
        PackageManagerHelper.getInstance().onPackageAdded(RuntimeEnvironment.getApplication(), old.packageName);
        // Returns once the update check has put the package among UpdateManager's update apps.
        NetTestSupport.await(() -> UpdateManager.getInstance().getUpdateApps().containsKey(old.packageName));
        return old;
    }

    @Test
    public void updateAllDownloadsTheNewerVersion() throws Exception {
        PackageInfo old = installOldCricketScore();

        screen = Robolectric.buildActivity(AppUpdateActivity.class).setup();
        AppUpdateActivity activity = screen.get();
        activity.findViewById(R.id.update_all_button).performClick();

        // The wait also ends on state 6, so the assertion below fails at once with the state and
        // error code in its message instead of waiting out the timeout.
        NetTestSupport.await(() -> {
            DownloadTaskInfo t = DownloadTaskHelper.findTaskByPackage(old.packageName);
            return t != null && (t.isCompleted() || t.getState() == 6);
        });
        DownloadTaskInfo task = DownloadTaskHelper.findTaskByPackage(old.packageName);
        assertTrue("state " + task.getState() + " error " + task.getErrCode(), task.isCompleted());
        // The finished task must carry the version code of catalogue entry 1007, the store's copy,
        // not the installed 1.
        assertEquals(server.catalogue.byId(1007).get("versionCode").getAsInt(), task.getVersionCode());
    }

    @Test
    public void aGpUserSeesNoSavingsLineOnceTheListReloads() throws Exception {
        installOldCricketScore();
        // this build's channel is the GP one
        RuntimeEnvironment.getApplication().getSharedPreferences("9apps_sp", Context.MODE_PRIVATE).edit()
                .putString("gp_app_", ChannelUtils.getBid()).commit();

        screen = Robolectric.buildActivity(AppUpdateActivity.class).setup();
        AppUpdateActivity activity = screen.get();
        // Runs the main-looper work posted during setup, so the float button's visibility is final
        // when checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Precondition: before the reload, the update-all float button shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_all_float_button).getVisibility());
        // as the package finder's answer reloads the list
        activity.updateFragment.reloadUpdates();

        // Passes for both GONE and INVISIBLE.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.update_total_text).getVisibility());
    }

    @Test
    public void aSecondIntentKeepsOneRecommendationFooter() {
        screen = Robolectric.buildActivity(AppUpdateActivity.class).setup();
        AppUpdateActivity activity = screen.get();
        // Footer count after the first setup, as the baseline for the second intent.
        int footers = activity.updateFragment.recyclerView.footerViews.size();

        // newIntent delivers onNewIntent to the running activity rather than creating a new one.
        screen.newIntent(new android.content.Intent(activity, AppUpdateActivity.class));

        assertEquals(footers, activity.updateFragment.recyclerView.footerViews.size());
    }
}
