package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.message.helper.ProcessState;
import app.sdk.setup.RemoteConfig;

import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.bean.AppDetails;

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
import org.robolectric.android.controller.ActivityController;

import stubs.server.StoreServer;

/** The home tab: the first page of the home feed comes from the store and its specials' apps are listed. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private StoreServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        // done by the start's init tasks
        RemoteConfig.initRemoteConfig();
    }

    @After
    public void tearDown() {
        // the activity leaves the event bus, so later tests' events don't reach it
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void firstPageOfTheFeedListsTheSpecialsApps() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        HomeFragment home = (HomeFragment) activity.pagerAdapter.getCurrentFragment();
        NetTestSupport.await(() -> !home.appList.isEmpty());

        List<String> titles = new ArrayList<>();
        for (AppDetails app : home.appList) {
            titles.add(app.getTitle());
        }
        // page 1 holds the first two specials of the catalogue
        assertTrue(titles.toString(), titles.containsAll(List.of("Weather Now", "Quick Notes", "Temple Runner")));
        assertEquals("1", server.recorded("/api/appstore_api/page/home/").get(0).params.get("page"));
    }
}
