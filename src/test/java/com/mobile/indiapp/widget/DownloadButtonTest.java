package com.mobile.indiapp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import app.core2.DownloadEventHandler;
import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.message.helper.ProcessState;
import app.util2.Hashes;

import com.gamefun.apk2v.R;
import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.local.LocalMessage;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.installmonitor.InstallMonitorActivity;

import java.io.File;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StoreServer;

/** Downloading an app: the button's click path fetches the file from the store and checks its md5. */
@RunWith(RobolectricTestRunner.class)
public class DownloadButtonTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        // the tasks of earlier tests in this process (a finished one would be installed, not fetched)
        DownloadManager2.getInstance().downloadTasks.clear();
        // a device with its storage in place and room on it: the download fails with code 3 or 4 without
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // done by the start's init tasks: it takes a finished download on to the install step
        DownloadEventHandler.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AppDetails catalogueApp(long id) {
        JsonObject a = server.catalogue.byId(id);
        AppDetails app = new AppDetails();
        app.setPublishId(id);
        app.setPackageName(a.get("packageName").getAsString());
        app.setTitle(a.get("title").getAsString());
        app.setVersionCode(String.valueOf(a.get("versionCode").getAsInt()));
        app.setFileSize(a.get("fileSize").getAsLong());
        app.setFileMd5(a.get("md5").getAsString());
        app.setDownloadAddress(server.baseUrl() + "/download/" + id + ".apk");
        return app;
    }

    /** Taps the button as it stands on an app row or detail page. */
    private static DownloadTaskInfo download(AppDetails app) throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadButton button = new DownloadButton(page);
        page.setContentView(button);
        button.bindApp(app, "test_f", null);
        button.performClick();
        NetTestSupport.await(() -> {
            DownloadTaskInfo t = DownloadTaskHelper.findTaskByPackage(app.getPackageName());
            return t != null && (t.isCompleted() || t.getState() == 6);
        });
        return DownloadTaskHelper.findTaskByPackage(app.getPackageName());
    }

    @Test
    public void downloadEndsDoneWithTheServedFile() throws Exception {
        AppDetails app = catalogueApp(1003);
        DownloadTaskInfo task = download(app);

        assertTrue("state " + task.getState() + " error " + task.getErrCode(), task.isCompleted());
        File file = new File(task.getLocalPath());
        assertTrue(file.isFile());
        assertEquals(app.getFileSize(), file.length());
        assertEquals(app.getFileMd5(), Hashes.md5OfFile(file.getPath()));
        // auto install is on by default: the finished file goes on to the install step (and the system installer's check)
        NetTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            install = i.getComponent() != null ? i : install;
        }
        assertEquals(InstallMonitorActivity.class.getName(), install.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), install.getData());
    }

    @Test
    public void aRunningDownloadPausesAndGoesOnWhenTappedAgain() throws Exception {
        AppDetails app = catalogueApp(1005);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadButton button = new DownloadButton(page);
        page.setContentView(button);
        button.bindApp(app, "test_f", null);
        System.setProperty("stubs.rate", "8192");
        try {
            button.performClick();
            NetTestSupport.await(() -> button.downloadTask != null && button.downloadTask.getDownloadSize() > 0);
            // past the button's guard against double taps
            Thread.sleep(250);
            button.performClick();
            NetTestSupport.await(() -> button.downloadTask.getState() == 3);
            assertEquals(page.getString(R.string.button_continue), button.buttonText.getText().toString());
        } finally {
            System.clearProperty("stubs.rate");
        }
        Thread.sleep(250);
        button.performClick();
        NetTestSupport.await(() -> button.downloadTask.isCompleted());
        assertEquals(app.getFileSize(), new File(button.downloadTask.getLocalPath()).length());
    }

    @Test
    public void aWrongMd5EndsTheTaskFailed() throws Exception {
        AppDetails app = catalogueApp(1004);
        app.setFileMd5("00000000000000000000000000000000");
        DownloadTaskInfo task = download(app);

        assertEquals(6, task.getState());
        assertEquals(20, task.getErrCode());
    }

    @Test
    public void aFileTheServerDoesNotHaveEndsTheTaskFailed() throws Exception {
        AppDetails app = catalogueApp(1002);
        app.setDownloadAddress(server.baseUrl() + "/download/9999.apk");
        DownloadTaskInfo task = download(app);

        // the store is asked for a new address and has none
        assertEquals(6, task.getState());
        assertEquals(35, task.getErrCode());
    }

    /** The local message's button: an app already downloaded in the background is installed from its file. */
    @Test
    public void aLocalMessageInstallsTheAppDownloadedInTheBackgroundFromItsFile() throws Exception {
        AppDetails app = catalogueApp(1003);
        DownloadTaskInfo task = download(app);
        // as the background update downloads it: the message's button still offers the download
        task.setSilenceDownload(true);
        LocalMessage message = new LocalMessage();
        message.publishId = 1003;
        message.packageName = app.getPackageName();
        message.appTitle = app.getTitle();
        message.downloadUrl = app.getDownloadAddress();
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocalMessageButton button = new LocalMessageButton(page);
        page.setContentView(button);
        button.setAppDetail(message);
        assertEquals(0, button.buttonState);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }

        button.performClick();

        Intent install = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            install = i.getComponent() != null ? i : install;
        }
        assertEquals(InstallMonitorActivity.class.getName(), install.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(task.getLocalPath())), install.getData());
    }
}
