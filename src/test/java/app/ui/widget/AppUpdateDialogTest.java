/*
 * Adds a stub store entry for this app one version code higher and lets UpdateManager find it.
 * With AppUpdateActivity open, it shows AppUpdateDialog through MustHaveManager.checkForUpdate and
 * clicks the update button. It then waits for the download of this app to complete with the
 * entry's MD5. setUp registers the main process, starts the server, empties the task map, grants
 * storage permissions and mounts storage with free space. tearDown destroys the activity, removes
 * this app from UpdateManager's process-wide update list and stops the server.
 */
package app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Environment;

import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.update.MustHaveManager;
import app.update.UpdateManager;

import com.gamefun.apk2v.R;
import com.google.gson.JsonObject;
import com.mobile.indiapp.activity.AppUpdateActivity;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.Catalogue;
import stubs.server.StoreServer;

/** When the store has a newer version of this app, the update dialog offers it and its button downloads it. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateDialogTest {

    private StoreServer server;
    /**
     * Kept in a field so tearDown can destroy the activity even when an assertion fails first.
     */
    private ActivityController<AppUpdateActivity> screen;

    @Before
    public void setUp() throws Exception {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        // The download manager is a singleton shared across tests, so earlier tasks are cleared
        // before the package lookups below.
        DownloadManager2.getInstance().downloadTasks.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // the newer version was this test's store entry: the app's update list, kept by the process, forgets it
        UpdateManager.getInstance().getUpdateApps().remove(RuntimeEnvironment.getApplication().getPackageName());
        server.stop();
    }

    @Test
    public void aNewerVersionOfThisAppIsOfferedAndFetched() throws Exception {
        String own = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo installed = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(own, 0);
        // the store's entry for this app, one version up
        JsonObject entry = server.catalogue.byId(1001).deepCopy();
        entry.addProperty("id", 9001);
        entry.addProperty("packageName", own);
        entry.addProperty("title", "Store");
        // One above the installed versionCode, so the store's version is newer than the installed
        // one.
        entry.addProperty("versionCode", installed.versionCode + 1);
        entry.addProperty("versionName", "9.9");
        // The md5 is computed from the file bytes the catalogue builds for the modified entry,
        // because the last assertion compares the downloaded file against it.
        entry.addProperty("md5", Catalogue.md5(Catalogue.fileBytes(entry)));
        server.catalogue.apps.add(entry);

        // UpdateManager adds this app to its update list asynchronously, so the next line waits
        // for the key to appear.
        UpdateManager.getInstance().onPackageFound(installed);
        NetTestSupport.await(() -> UpdateManager.getInstance().getUpdateApps().containsKey(own));

        // setup takes the activity through create, start and resume before the update check runs.
        screen = Robolectric.buildActivity(AppUpdateActivity.class).setup();
        MustHaveManager.getInstance().checkForUpdate();
        // The most recent dialog Robolectric recorded; it has to be an AppUpdateDialog that is
        // still showing.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof AppUpdateDialog);
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.btn_update).performClick();

        // Ends once the task is completed or in state 6, so a task that stops without completing
        // reaches the assertion below with its state and error code.
        NetTestSupport.await(() -> {
            DownloadTaskInfo t = DownloadTaskHelper.findTaskByPackage(own);
            return t != null && (t.isCompleted() || t.getState() == 6);
        });
        DownloadTaskInfo task = DownloadTaskHelper.findTaskByPackage(own);
        assertTrue("state " + task.getState() + " error " + task.getErrCode(), task.isCompleted());
        // Hashes the downloaded file and compares the result with the entry's md5, so the bytes
        // match the store's file and not only its length.
        assertEquals(entry.get("md5").getAsString(), app.util2.Hashes.md5OfFile(task.getLocalPath()));
    }
}
