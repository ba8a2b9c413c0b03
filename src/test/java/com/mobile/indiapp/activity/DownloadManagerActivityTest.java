/*
 * Runs DownloadManagerActivity against a local store server, after granting storage permissions,
 * marking storage as mounted and giving it free space. Each test seeds tasks into both the
 * download database and DownloadManager2's in-memory map before open() builds the screen. That way
 * the list already holds them when it first shows. row() finds a task's row by binding the
 * adapter's rows one by one and matching the action button's tag to the task's unique id. Clicks
 * on a row's buttons or its popup menu then install, view, unzip, delete or fetch again. The tests
 * check the result through started intents, toasts, files and task state, using
 * NetTestSupport.await for results that do not land at once. Every activity built goes into one
 * list, so tearDown can close them all before stopping the server.
 */
package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gamefun.apk2v.R;
import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import app.download.DownloadTaskHelper;
import app.home.list.DownloadListAdapter;
import app.download.manager.DownloadDatabase;
import app.download.manager.DownloadManager2;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.util2.UriUtils;

import android.content.Intent;
import android.net.Uri;

import com.mobile.indiapp.installmonitor.InstallMonitorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.robolectric.shadows.ShadowToast;

import stubs.server.StoreServer;

/** The download manager screen lists the tasks: a row's button resumes, installs or unzips its task, its menu deletes it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    /**
     * Started fresh for each test and stopped in tearDown. The failed-download test takes its
     * catalogue entry and download address from it.
     */
    private StoreServer server;
    /**
     * Collects every controller open() builds, so tearDown destroys each one even when a test
     * opens more than one screen.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        // the tasks of earlier tests in this process (a finished one would be installed, not fetched)
        DownloadManager2.getInstance().downloadTasks.clear();
        // Permissions, the mounted state and the registered stats must be in place before any
        // activity is built. 100_000 is passed for total, free and available blocks alike.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : built) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, so the tasks seeded beforehand
     * are already in its list when this returns.
     */
    private DownloadManagerActivity open() {
        ActivityController<DownloadManagerActivity> c = Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        built.add(c);
        return c.get();
    }

    /** A finished task whose file is in place, as the manager keeps it. */
    private static DownloadTaskInfo finished(long id, String pkg, int resType, File file) {
        // The title reuses the package name, so each seeded task shows under a name of its own.
        AppDetails app = new AppDetails();
        app.setPublishId(id);
        app.setPackageName(pkg);
        app.setTitle(pkg);
        // The unique id that buildTask gives the task keys the manager's map and is what row()
        // matches against.
        DownloadTaskInfo task = DownloadTaskHelper.buildTask(0, app, 2);
        task.setResType(resType);
        task.setLocalPath(file.getPath());
        // The recorded size is the file's real length, here the 3 bytes each test writes.
        task.setFileSize(file.length());
        task.setState(5);
        // The task is written to the database and to the live map alike, so both the stored list
        // and in-memory lookups find it.
        DownloadDatabase.getInstance().insertTask(task);
        DownloadManager2.getInstance().downloadTasks.put(task.getUniqueId(), task);
        return task;
    }

    /** The row of that task, as the list lays it out. */
    private static RecyclerView.ViewHolder row(DownloadManagerActivity activity, DownloadTaskInfo task) {
        // Rows are built straight from the adapter rather than taken from laid-out views, so
        // finding a task does not depend on which rows are on screen.
        DownloadListAdapter adapter = activity.downloadFragment.adapter;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            // Only positions of view type 1 or 2 are bound and checked; positions of any other
            // type are skipped.
            if (type == 1 || type == 2) {
                RecyclerView.ViewHolder row = adapter.createViewHolder(activity.downloadFragment.recyclerView, type);
                adapter.bindViewHolder(row, i);
                // equals is called on the task's id, so a button whose tag is null simply does not
                // match.
                if (task.getUniqueId().equals(row.itemView.findViewById(R.id.action_button).getTag())) {
                    return row;
                }
            }
        }
        // Putting the id in the failure message shows which task the list lacked.
        throw new AssertionError("no row for " + task.getUniqueId());
    }

    @Test
    public void aDownloadedAppInstallsFromItsRowAndIsDeletedFromItsMenu() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "cricketscore.apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        // The seeded task uses resType 0 with an .apk file; the intents read below check what its
        // row's button starts.
        DownloadTaskInfo task = finished(1007, "com.example.cricketscore", 0, apk);
        DownloadManagerActivity activity = open();

        row(activity, task).itemView.findViewById(R.id.action_button).performClick();
        // The click's activity start may not be queued at once, so the test waits until one is
        // present before draining the queue.
        NetTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // the install step (and, once, the system installer's check)
        Intent install = null;
        // The loop drains the whole queue and keeps the last intent that names a component;
        // intents without a component are passed over.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            install = i.getComponent() != null ? i : install;
        }
        assertEquals(InstallMonitorActivity.class.getName(), install.getComponent().getClassName());
        // The install screen must receive the package as the file: URI of the written APK.
        assertEquals(Uri.fromFile(apk), install.getData());

        row(activity, task).itemView.findViewById(R.id.more_button).performClick();
        // The popup window belongs to the adapter and was opened by the more-button click on the
        // line above.
        activity.downloadFragment.adapter.popupWindow.getContentView().findViewById(R.id.delete_button).performClick();
        // the confirm dialog's "delete" is its negative button
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_neg_btn).performClick();
        // The deletion counts as done only when the manager no longer finds the task by its id and
        // the file is gone from storage.
        NetTestSupport.await(() -> DownloadManager2.getInstance().findTask(task.getUniqueId()) == null && !apk.exists());
    }

    @Test
    public void aWallpapersMenuOpenActsAsItsRowAndClosesTheMenu() throws Exception {
        File jpg = new File(Environment.getExternalStorageDirectory(), "sunset.jpg");
        Files.write(jpg.toPath(), new byte[] {1, 2, 3});
        DownloadTaskInfo task = finished(3001, "sunset", 2, jpg);
        DownloadManagerActivity activity = open();
        // The file is deleted after the screen is open, so the menu's Open meets a task whose file
        // no longer exists.
        jpg.delete();

        row(activity, task).itemView.findViewById(R.id.more_button).performClick();
        DownloadListAdapter adapter = activity.downloadFragment.adapter;
        adapter.popupWindow.getContentView().findViewById(R.id.open_button).performClick();

        // Open must dismiss the menu.
        assertFalse(adapter.popupWindow.isShowing());
        // the row's own button fetches a file that is gone again
        NetTestSupport.await(() -> RuntimeEnvironment.getApplication().getString(R.string.file_deleteed_tips)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aDownloadedSongPlaysFromItsRowAndAWallpaperOpensFromItsMenu() throws Exception {
        File wav = new File(Environment.getExternalStorageDirectory(), "tune.wav");
        Files.write(wav.toPath(), new byte[] {1, 2, 3});
        File jpg = new File(Environment.getExternalStorageDirectory(), "sunset.jpg");
        Files.write(jpg.toPath(), new byte[] {1, 2, 3});
        // Two tasks are seeded; row() picks each one out by its own id.
        DownloadTaskInfo song = finished(3002, "tune", 4, wav);
        DownloadTaskInfo wallpaper = finished(3001, "sunset", 2, jpg);
        DownloadManagerActivity activity = open();

        // the row's Play opens the file in the app that plays it
        row(activity, song).itemView.findViewById(R.id.action_button).performClick();
        // The intent is read straight after the click with no wait, so the click must queue this
        // start before performClick returns.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // UriUtils.toUri builds the expected value the same way for the file, so the check does
        // not depend on the URI scheme it picks.
        assertEquals(UriUtils.toUri(wav), play.getData());

        // the menu's Open does so for a wallpaper
        row(activity, wallpaper).itemView.findViewById(R.id.more_button).performClick();
        activity.downloadFragment.adapter.popupWindow.getContentView().findViewById(R.id.open_button).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(UriUtils.toUri(jpg), view.getData());
    }

    @Test
    public void aDownloadedDataPackIsUnzippedFromItsRow() throws Exception {
        File pack = new File(Environment.getExternalStorageDirectory(), "racer-data.zip");
        // A zip with one entry whose path lies under Android/obb; unzipping into external storage
        // must recreate that path with the entry's 3 bytes.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("Android/obb/com.example.game.racer/main.1.com.example.game.racer.obb"));
            zip.write(new byte[] {7, 7, 7});
            zip.closeEntry();
        }
        DownloadTaskInfo task = finished(2001, "com.example.game.racer", 8, pack);
        DownloadManagerActivity activity = open();

        row(activity, task).itemView.findViewById(R.id.action_button).performClick();

        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.game.racer/main.1.com.example.game.racer.obb");
        // The test waits on the task's own unzipped flag, then checks that the extracted file
        // holds all 3 bytes.
        NetTestSupport.await(task::isUnzipDataPackage);
        assertEquals(3, obb.length());
    }

    @Test
    public void aFailedDownloadIsListedAndItsButtonFetchesItAgain() throws Exception {
        // Catalogue entry 1006 supplies the package name, title and md5 the task carries.
        JsonObject a = server.catalogue.byId(1006);
        AppDetails app = new AppDetails();
        app.setPublishId(1006);
        app.setPackageName(a.get("packageName").getAsString());
        app.setTitle(a.get("title").getAsString());
        app.setFileMd5(a.get("md5").getAsString());
        // The address points at this test's server, so the fetch triggered by the button downloads
        // from it.
        app.setDownloadAddress(server.baseUrl() + "/download/1006.apk");
        DownloadTaskInfo task = DownloadTaskHelper.buildTask(0, app, 2);
        // Unlike finished(), this task has no local path or file size and is put into state 6.
        task.setState(6);
        DownloadDatabase.getInstance().insertTask(task);
        DownloadManager2.getInstance().downloadTasks.put(task.getUniqueId(), task);

        DownloadManagerActivity activity = open();
        // the row of the task, as the list lays it out
        DownloadListAdapter adapter = activity.downloadFragment.adapter;
        RecyclerView.ViewHolder row = null;
        // The loop stops at the first position of view type 1. The map holds only this task,
        // because setUp cleared it.
        for (int i = 0; i < adapter.getItemCount() && row == null; i++) {
            if (adapter.getItemViewType(i) == 1) {
                row = adapter.createViewHolder(activity.downloadFragment.recyclerView, 1);
                adapter.bindViewHolder(row, i);
            }
        }
        // If no type-1 position was found, row stays null and this line throws, which fails the
        // test.
        assertEquals(app.getTitle(), ((DownloadListAdapter.DownloadingTaskHolder) row).nameView.getText().toString());
        View button = row.itemView.findViewById(R.id.action_button);
        button.performClick();

        // The test waits until the task reports completion; the local path it was given must then
        // be a real file, and the path doubles as the failure message.
        NetTestSupport.await(task::isCompleted);
        assertTrue(task.getLocalPath(), new File(task.getLocalPath()).isFile());
    }
}
