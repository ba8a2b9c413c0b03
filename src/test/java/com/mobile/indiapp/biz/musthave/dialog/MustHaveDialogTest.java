package com.mobile.indiapp.biz.musthave.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.musthave.bean.MustHaveBean;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.message.helper.ProcessState;
import app.musthave.fragment.MustHaveColumnFragment;
import app.net.BaseRequest;
import app.net.request.MustHaveRequest;
import app.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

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

/** The must-have screen: its pages show the columns' apps as rows, and the apps picked on them are all downloaded with the last page's install button. */
@RunWith(RobolectricTestRunner.class)
public class MustHaveDialogTest {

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
    public void thePickedAppsAreAllDownloaded() throws Exception {
        // the columns MustHaveManager asks the store for
        MustHaveBean[] bean = new MustHaveBean[1];
        MustHaveRequest.create("/app.mustHaveColumns", 0, Integer.MAX_VALUE, new BaseRequest.Callback() {
            @Override
            public void onResponseSuccess(Object result, Object request, boolean fromCache) {
                bean[0] = (MustHaveBean) result;
            }

            @Override
            public void onResponseFailure(Exception e, Object request) {
            }
        }).send();
        NetTestSupport.await(() -> bean[0] != null);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MustHaveDialog.class).putExtra("KEY_MUST_HAVE_BEAN", bean[0]);
        MustHaveDialog dialog = Robolectric.buildActivity(MustHaveDialog.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the first page shows its column's apps as rows; tapping a picked row unpicks it
        MustHaveColumnFragment firstPage = null;
        for (Fragment f : dialog.getSupportFragmentManager().getFragments()) {
            if (f instanceof MustHaveColumnFragment && ((MustHaveColumnFragment) f).column == dialog.mustHaveBean.getColumns().get(0)) {
                firstPage = (MustHaveColumnFragment) f;
            }
        }
        View row = firstPage.appsView.getChildAt(0);
        AppDetails first = firstPage.apps.get(0);
        assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.tv_app_title)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        row.performClick();
        assertFalse(dialog.selectedApps.containsKey(first.getPackageName()));
        List<AppDetails> picked = new ArrayList<>(dialog.selectedApps.values());
        assertFalse(picked.isEmpty());
        // "next" on each page, "install" on the last
        for (int page = 0; page < dialog.pagerAdapter.getCount(); page++) {
            dialog.findViewById(R.id.install).performClick();
        }

        // each picked app is fetched
        for (AppDetails app : picked) {
            NetTestSupport.await(() -> {
                DownloadTaskInfo t = DownloadTaskHelper.findTaskByPackage(app.getPackageName());
                return t != null && (t.isCompleted() || t.getState() == 6);
            });
            assertTrue(app.getPackageName(), DownloadTaskHelper.findTaskByPackage(app.getPackageName()).isCompleted());
        }
        // the unpicked one is not
        assertNull(DownloadTaskHelper.findTaskByPackage(first.getPackageName()));
    }
}
