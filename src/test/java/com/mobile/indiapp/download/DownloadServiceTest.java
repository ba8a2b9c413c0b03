/*
 * Starts the download service with its test action and a URL on the local store server, then polls
 * the shared download manager until that URL's task ends. The file it wrote must match the md5 the
 * server's catalogue lists for item 1002. setUp readies permissions, storage and the manager's
 * task list, because the download path reads them.
 */
package com.mobile.indiapp.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import app.download.manager.DownloadManager2;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.util2.Hashes;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StoreServer;

/** The download service's test action fetches the file at the URL it is given. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private StoreServer server;
    /**
     * Null until the test builds the service, so tearDown checks it before destroying.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        // The manager is a singleton; clearing it keeps findTask from returning a task left by an
        // earlier test.
        DownloadManager2.getInstance().downloadTasks.clear();
        // Storage permission, mounted external storage and registered StatFs figures (100_000 for
        // the total, free and available block counts) are set before the service runs, since the
        // download writes to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void theTestDownloadActionFetchesTheUrl() throws Exception {
        String url = server.baseUrl() + "/download/1002.apk";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .setAction("action_9appspro_test_download").putExtra("url", url);
        // create() then startCommand(flags 0, startId 1) delivers the intent to onStartCommand.
        service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

        NetTestSupport.await(() -> {
            DownloadTaskInfo t = DownloadManager2.getInstance().findTask(url);
            // State 6 also ends the wait, so a task that stops there fails the assertion below
            // with its state and error code instead of timing out.
            return t != null && (t.isCompleted() || t.getState() == 6);
        });
        DownloadTaskInfo task = DownloadManager2.getInstance().findTask(url);
        assertTrue("state " + task.getState() + " error " + task.getErrCode(), task.isCompleted());
        // Compares the md5 of the written file with the catalogue entry for 1002.
        assertEquals(server.catalogue.byId(1002).get("md5").getAsString(), Hashes.md5OfFile(task.getLocalPath()));
    }
}
