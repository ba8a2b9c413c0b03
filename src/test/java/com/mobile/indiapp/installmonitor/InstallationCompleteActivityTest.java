/*
 * Opens the install-complete page with result code 1 and a task for package
 * com.example.weathernow, with a local store server running for the page's requests. The test
 * waits until the recommendation layout becomes visible, then checks the header shows the
 * install-success text. setUp marks the process as the main process before the server starts.
 */
package com.mobile.indiapp.installmonitor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.message.helper.ProcessState;

import com.gamefun.apk2v.R;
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

import stubs.server.StoreServer;

/** After a successful install the page recommends the apps the store pairs with the one installed. */
@RunWith(RobolectricTestRunner.class)
public class InstallationCompleteActivityTest {

    private StoreServer server;
    /**
     * Null if the test fails before building the page, which is why tearDown checks it.
     */
    private ActivityController<InstallationCompleteActivity> page;

    @Before
    public void setUp() throws Exception {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void aSuccessfulInstallShowsRecommendations() throws Exception {
        DownloadTaskInfo task = new DownloadTaskInfo();
        task.setUniqueId("1003");
        task.setPackageName("com.example.weathernow");
        task.setShowName("Weather Now");
        Intent done = new Intent(RuntimeEnvironment.getApplication(), InstallationCompleteActivity.class)
                .putExtra("result_code_key", 1).putExtra("downloadTaskInfo", task);
        page = Robolectric.buildActivity(InstallationCompleteActivity.class, done).setup();

        PersonRecommendLayout recommends = page.get().findViewById(R.id.recommend_layout);
        // Polls because the recommendations arrive over the network; the layout stays hidden until
        // then.
        NetTestSupport.await(() -> recommends.getVisibility() == View.VISIBLE);
        // With result 1 the first text view shows the install_success string.
        assertEquals(page.get().getString(R.string.install_success),
                ((TextView) page.get().findViewById(R.id.local_text_view1)).getText().toString());
    }
}
