/*
 * Checks that the download scan turns an empty APK file in the external Download folder, whose
 * name carries a catalogue id, into a completed download of that catalogue app and deletes the
 * file. Before the scan, setUp registers the process under the app's package name, starts the stub
 * store server and empties the download manager's task map. It also grants storage permissions and
 * fakes mounted external storage with free blocks; tearDown stops the server.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.util2.StorageUtils;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;
import java.io.FileOutputStream;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StoreServer;

/** A store installer file left in the Download folder names the app to fetch: the scan downloads it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScannerTest {

    /**
     * Stub store server started fresh for each test; its catalogue supplies the package name and
     * file size the assertions compare against.
     */
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        // The task map is shared by the process, and a task left by an earlier test would be found
        // by the package lookups below, so it is emptied first.
        DownloadManager2.getInstance().downloadTasks.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the external storage root 100000 blocks, all free and available, as its storage
        // stats.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anAppIdInAFileNameIsDownloaded() throws Exception {
        File downloads = new File(StorageUtils.getExternalDirectory(), "Download");
        downloads.mkdirs();
        // The name holds id 2002, the entry the test then looks up; the file is created empty, so
        // only its name carries information.
        File left = new File(downloads, "9Apps_2002_share.apk");
        new FileOutputStream(left).close();

        DownloadScanner.getInstance().scanDownloads();

        String pkg = server.catalogue.byId(2002).get("packageName").getAsString();
        // Waits until a task for the package is completed or in state 6, so a task that ends
        // without completing reaches the assertion below with its state and error code instead of
        // the wait running out.
        NetTestSupport.await(() -> {
            DownloadTaskInfo t = DownloadTaskHelper.findTaskByPackage(pkg);
            return t != null && (t.isCompleted() || t.getState() == 6);
        });
        DownloadTaskInfo task = DownloadTaskHelper.findTaskByPackage(pkg);
        assertTrue("state " + task.getState() + " error " + task.getErrCode(), task.isCompleted());
        // The local file's length must equal the catalogue's fileSize, so the whole file was
        // written and not just a task record.
        assertEquals(server.catalogue.byId(2002).get("fileSize").getAsLong(), new File(task.getLocalPath()).length());
        // the file is read once: it is gone after the scan
        assertFalse(left.exists());
    }
}
