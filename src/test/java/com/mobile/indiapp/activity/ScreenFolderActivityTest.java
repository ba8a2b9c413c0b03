/*
 * Builds ScreenFolderActivity against a local store server and waits for its folder fragment to
 * receive recommended apps. It then checks that the recommend view is visible, shows that same
 * list with a titled first entry, and that the server recorded the recommend request. setUp
 * registers the process and starts the server; tearDown destroys the activity if one was built and
 * stops the server.
 */
package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import app.fragment.ScreenFolderFragment;
import app.message.helper.ProcessState;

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

/** The screen folder (the home-screen shortcut's page) shows the apps the store recommends. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFolderActivityTest {

    private StoreServer server;
    private ActivityController<ScreenFolderActivity> controller;

    @Before
    public void setUp() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void showsTheStoresRecommendedApps() throws Exception {
        controller = Robolectric.buildActivity(ScreenFolderActivity.class).setup();
        ScreenFolderFragment folder = controller.get().folderFragment;
        // recommendApps fills only once the server has answered; the wait keeps the checks below
        // from running on an empty list.
        NetTestSupport.await(() -> !folder.recommendApps.isEmpty());

        assertEquals(View.VISIBLE, folder.recommendAppsView.getVisibility());
        // the list shown is the one the store answered with
        assertEquals(folder.recommendApps, folder.recommendAppsView.dates);
        // get(0) depends on the list being non-empty, which the wait above guarantees.
        assertFalse(folder.recommendAppsView.dates.get(0).getTitle().isEmpty());
        assertFalse(server.recorded("/desktopfile.appRecommend").isEmpty());
    }
}
