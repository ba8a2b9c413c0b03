package com.mobile.indiapp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.download.DownloadTaskHelper;
import app.util2.Hashes;

import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/** Downloading an app: the button's click path fetches the file from the store and checks its md5. */
@RunWith(RobolectricTestRunner.class)
public class DownloadButtonTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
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

    private static DownloadTaskInfo download(AppDetails app) throws Exception {
        DownloadButton button = new DownloadButton(RuntimeEnvironment.getApplication());
        button.bindApp(app, "test_f", null);
        button.startDownload();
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
    }

    @Test
    public void aWrongMd5EndsTheTaskFailed() throws Exception {
        AppDetails app = catalogueApp(1004);
        app.setFileMd5("00000000000000000000000000000000");
        DownloadTaskInfo task = download(app);

        assertEquals(6, task.getState());
        assertEquals(20, task.getErrCode());
    }
}
