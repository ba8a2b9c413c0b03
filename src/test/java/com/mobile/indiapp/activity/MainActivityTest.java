/*
 * Builds MainActivity against a local store server with remote config loaded, and drives it
 * through its bottom tabs, the Games sub-pages, the avatar drawer, back on home and deep links.
 * Tests reach into the activity's tab layout, pager adapter and fragments. NetTestSupport.await
 * polls where content depends on the server, and server.recorded shows which requests were made.
 * Every test assigns the shared controller, which tearDown destroys before stopping the server.
 * The one test that seeds DownloadManager2's process-wide map removes its entry in a finally
 * block.
 */
package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.download.manager.DownloadManager2;
import app.fragment.FeaturePageFragment;
import app.fragment.GamesFragment;
import app.home.tabs.MainTabsFragment;
import app.message.helper.ProcessState;
import app.sdk.setup.RemoteConfig;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.HomeDataItem;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.time.Duration;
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

/**
 * The main screen: its bottom tabs switch pages, the Games tab shows the store's featured games, deep links pick the tab,
 * back on home with a finished download brings up the exit pop-up.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StoreServer server;
    /**
     * Each test assigns this as its first step, since tearDown uses it without a null check.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        // Remote config is loaded after the server starts and before any test builds the activity.
        RemoteConfig.initRemoteConfig();
    }

    @After
    public void tearDown() {
        // the activity leaves the event bus, so later tests' events don't reach it
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void gamesTabShowsTheFeaturedGamesOfTheStore() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.tabLayout.selectTab(MainActivity.TabFactory.TAB_GAMES, null);
        // getCurrentFragment returns the selected tab's page, which for the Games tab is cast to
        // GamesFragment.
        GamesFragment games = (GamesFragment) activity.pagerAdapter.getCurrentFragment();
        // The Games page's pager, its first cached page and that page's feature data all appear
        // later, so each is checked in order before any is read.
        NetTestSupport.await(() -> games.pagerAdapter != null && games.pagerAdapter.getCachedFragment(0) != null
                && ((FeaturePageFragment) games.pagerAdapter.getCachedFragment(0)).featureData != null);

        FeaturePageFragment featured = (FeaturePageFragment) games.pagerAdapter.getCachedFragment(0);
        List<String> specials = new ArrayList<>();
        for (HomeDataItem item : featured.featureData.items) {
            specials.add(item.special.getTitle());
        }
        // the game specials of the catalogue, not the apps'
        assertEquals(List.of("Top Games This Week", "Play With Friends"), specials);
        assertEquals(MainActivity.TabFactory.TAB_GAMES, activity.tabPosition);
        // At least one call to the game featured path must be recorded, so the specials came from
        // the store.
        assertFalse(server.recorded("/personalized.gameFeatured").isEmpty());
    }

    @Test
    public void gamesNewListFirstPullThenLoadMoreAsksForTheNextPage() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.tabLayout.selectTab(MainActivity.TabFactory.TAB_GAMES, null);
        GamesFragment games = (GamesFragment) activity.pagerAdapter.getCurrentFragment();
        NetTestSupport.await(() -> games.pagerAdapter != null);
        // This test treats page 2 of the Games pager as an AppListFragment.
        games.viewPager.setCurrentItem(2);
        // The wait ends when page 2 exists and its first load has filled appList.
        NetTestSupport.await(() -> games.pagerAdapter.getCachedFragment(2) != null
                && !((app.fragment.AppListFragment) games.pagerAdapter.getCachedFragment(2)).appList.isEmpty());
        app.fragment.AppListFragment list = (app.fragment.AppListFragment) games.pagerAdapter.getCachedFragment(2);

        // the first pull shows the header's entry, then the list is scrolled to its end
        list.onRefresh();
        // The wait ends once the server has recorded two newList requests; the second of them must
        // carry page "2".
        list.onLoadMore();
        NetTestSupport.await(() -> server.recorded("/v3/game/newList").size() == 2);
        assertEquals("2", server.recorded("/v3/game/newList").get(1).params.get("page"));
    }

    @Test
    public void avatarOpensTheDrawerWithTheUserCentre() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(com.gamefun.apk2v.R.id.avatar_iv).performClick();
        // the drawer slides open as frames are drawn, as on a device
        android.view.View decor = activity.getWindow().getDecorView();
        // The loop runs 60 frames of 16 ms each, about 960 ms of main-looper time, drawing the
        // decor every frame so the drawer's slide moves forward.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new android.graphics.Picture().beginRecording(decor.getWidth(), decor.getHeight()));
        }

        // The drawer must be fully open on contentContainer, with the user centre placed in the
        // fragment container.
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.contentContainer));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.gamefun.apk2v.R.id.fragment_container)
                instanceof app.fragment.UserCenterFragment);
    }

    @Test
    public void backOnHomeListsAFinishedDownloadAndTheExitPopUpsExitClosesTheApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A bare task with state 5 and a show name is put straight into the manager's map under
        // "2001", without going through the database.
        DownloadTaskInfo racer = new DownloadTaskInfo();
        racer.setPackageName("com.example.game.racer");
        racer.setShowName("Street Racer");
        racer.setState(5);
        DownloadManager2.getInstance().downloadTasks.put("2001", racer);
        try {
            // Idling the main looper runs work posted by the back press before the exit dialog is
            // read.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();

            View dialog = activity.exitHandler.exitDialog.getView();
            // The first_layout entry's text view must show the seeded task's show name.
            TextView name = dialog.findViewById(R.id.first_layout).findViewById(R.id.text);
            assertEquals("Street Racer", name.getText().toString());
            // The pop-up's close button must finish the activity.
            dialog.findViewById(R.id.close_btn).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            // the download list is the process's: later tests' exit pop-ups would list it
            DownloadManager2.getInstance().downloadTasks.remove("2001");
        }
    }

    @Test
    public void deepLinkNamesTheSubTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The fragment query parameter picks the sub-tab; "category" must leave the Apps page's
        // pager on index 3.
        activity.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nineapps://Main/Apps?fragment=category")));
        // Idling lets the tab switch posted by handleIntent run before the pager is read.
        shadowOf(Looper.getMainLooper()).idle();

        app.fragment.TabsFragment apps = (app.fragment.TabsFragment) activity.pagerAdapter.getCurrentFragment();
        assertEquals(3, apps.viewPager.getCurrentItem());
    }

    @Test
    public void deepLinkNamesTheTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // This link's host is lower-case "main", and its path segment "Fun" must select the Fun
        // tab.
        activity.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nineapps://main/Fun")));
        assertTrue(activity.pagerAdapter.getCurrentFragment() instanceof MainTabsFragment);
        assertEquals(MainActivity.TabFactory.TAB_FUN, activity.tabPosition);

        // an unknown name lands on the home tab
        assertEquals(MainActivity.TabFactory.TAB_HOME, activity.tabIndexFromName("nothing"));
    }
}
