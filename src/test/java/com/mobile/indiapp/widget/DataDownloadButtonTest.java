/*
 * Robolectric test of a game's data pack on the detail page. setUp clears the download list,
 * mounts external storage with room on it, grants storage permissions and creates the download
 * event handler. The test opens AppDetailActivity for the chess package, waits for the list item
 * of type 17, creates and binds its holder as the list would, and taps its download button. It
 * then waits until the task is marked for unzipping and checks its URL and the size of the
 * unpacked obb file.
 */
package com.mobile.indiapp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import app.appdetail.AppDetailFragment;
import app.core2.DownloadEventHandler;
import app.download.manager.DownloadManager2;
import app.home.card.BaseTrackHolder;
import app.message.helper.ProcessState;

import com.gamefun.apk2v.R;
import com.google.gson.JsonObject;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;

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

/** A game's data pack: the detail page's data button downloads the store's pack, which is then unzipped. */
@RunWith(RobolectricTestRunner.class)
public class DataDownloadButtonTest {

    private StoreServer server;
    private ActivityController<AppDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        // The download manager is a process-wide singleton; a task for 2003_5003 left by an
        // earlier test would satisfy the wait at once.
        DownloadManager2.getInstance().downloadTasks.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external storage directory gets 100_000 blocks as total, free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // done by the start's init tasks: it takes a finished data pack on to the unzip
        DownloadEventHandler.getInstance();
    }

    @After
    public void tearDown() {
        // Null when the test failed before building the activity.
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    @Test
    public void theDetailPagesDataButtonDownloadsThePackAndUnzipsIt() throws Exception {
        AppDetails listed = new AppDetails();
        listed.setPackageName("com.example.game.chess");
        // The static holds across tests in the process; resetting it keeps an earlier start's
        // value from carrying into this one.
        AppDetailActivity.lastClickTime = 0;
        AppDetailActivity.startDetail(RuntimeEnvironment.getApplication(), listed, false, "1_0_0_0_0");
        // startDetail only records the intent, so the activity is built from it here.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(AppDetailActivity.class, open).setup();
        AppDetailFragment detail = (AppDetailFragment) controller.get().detailFragment;
        // the game's data pack card, made and bound as the list does
        NetTestSupport.await(() -> detail.adapter.findDataByType(17) != null);
        // The holder of type 17 is created and bound by hand at that type's position, since
        // Robolectric lays out no list rows here.
        BaseTrackHolder card = detail.adapter.createViewHolder(detail.recyclerView, 17);
        detail.adapter.bindViewHolder(card, detail.adapter.findPositionByType(17));
        // The catalogue entry for 2003 supplies the expected unpacked size checked at the end.
        JsonObject game = server.catalogue.byId(2003);
        assertTrue(((TextView) card.itemView.findViewById(R.id.rate)).getText().toString().contains("23.4 KB"));

        card.itemView.findViewById(R.id.btm_download).performClick();

        // The task is looked up afresh on each poll because it appears only after the click has
        // been handled.
        NetTestSupport.await(() -> {
            DownloadTaskInfo t = DownloadManager2.getInstance().findTask("2003_5003");
            return t != null && t.isUnzipDataPackage();
        });
        DownloadTaskInfo task = DownloadManager2.getInstance().findTask("2003_5003");
        assertEquals(8, task.getResType());
        assertEquals(server.baseUrl() + "/datapack/2003.zip", task.getDownloadUrl());
        // The unpacked file goes under Android/obb/<package>/ as main.301.<package>.obb; its
        // length must equal the catalogue's dataPack size, which shows the unzip wrote the whole
        // file.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.example.game.chess/main.301.com.example.game.chess.obb");
        assertEquals(game.getAsJsonObject("dataPack").get("size").getAsLong(), obb.length());
    }
}
