package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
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

/** The download manager screen lists the tasks; a row's button takes a failed download up again. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        // the tasks of earlier tests in this process (a finished one would be installed, not fetched)
        DownloadManager2.getInstance().downloadTasks.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFailedDownloadIsListedAndItsButtonFetchesItAgain() throws Exception {
        JsonObject a = server.catalogue.byId(1006);
        AppDetails app = new AppDetails();
        app.setPublishId(1006);
        app.setPackageName(a.get("packageName").getAsString());
        app.setTitle(a.get("title").getAsString());
        app.setFileMd5(a.get("md5").getAsString());
        app.setDownloadAddress(server.baseUrl() + "/download/1006.apk");
        DownloadTaskInfo task = DownloadTaskHelper.buildTask(0, app, 2);
        task.setState(6);
        DownloadDatabase.getInstance().insertTask(task);
        DownloadManager2.getInstance().downloadTasks.put(task.getUniqueId(), task);

        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // the row of the task, as the list lays it out
        DownloadListAdapter adapter = activity.downloadFragment.adapter;
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < adapter.getItemCount() && row == null; i++) {
            if (adapter.getItemViewType(i) == 1) {
                row = adapter.createViewHolder(activity.downloadFragment.recyclerView, 1);
                adapter.bindViewHolder(row, i);
            }
        }
        assertEquals(app.getTitle(), ((DownloadListAdapter.DownloadingTaskHolder) row).nameView.getText().toString());
        View button = row.itemView.findViewById(R.id.action_button);
        button.performClick();

        NetTestSupport.await(task::isCompleted);
        assertTrue(task.getLocalPath(), new File(task.getLocalPath()).isFile());
    }
}
