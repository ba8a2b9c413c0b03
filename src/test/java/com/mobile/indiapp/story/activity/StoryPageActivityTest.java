package com.mobile.indiapp.story.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.download.manager.DownloadManager2;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.sdk.setup.RemoteConfig;
import app.util2.ConfigSyncHelper;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AboutActivity;
import com.mobile.indiapp.story.widget.StoryGridItem;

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

import story.manager.StoryResourceManager;
import story.resource.StoryResourceContext;
import stubs.server.StoreServer;

/**
 * The story pages come from the story resource archive only: without one the page opens with no pages and still asks
 * the store for the story topic's apps; when the portal config turns stories on, the app fetches the store's archive,
 * and the About page's entrance opens its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryPageActivityTest {

    private StoreServer server;
    private ActivityController<StoryPageActivity> controller;

    @Before
    public void setUp() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        // an earlier test's About page may have left a context made before any archive existed
        StoryResourceContext.instance = null;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // the loaded archive stays in the process's singletons; the next test starts without one
        StoryResourceContext.instance = null;
        StoryResourceManager.getInstance().ready = false;
        StoryResourceManager.getInstance().pageConfig = null;
        // and the archive's finished download leaves the download list
        DownloadManager2.getInstance().downloadTasks.clear();
    }

    @Test
    public void withoutTheArchiveThePagerIsEmpty() throws Exception {
        StoryPageActivity.start(RuntimeEnvironment.getApplication(), 1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("1", intent.getData().getQueryParameter("from"));

        controller = Robolectric.buildActivity(StoryPageActivity.class, intent).setup();
        ViewPager pager = controller.get().findViewById(R.id.story_pager);
        assertEquals(0, pager.getAdapter().getCount());
        assertFalse(StoryResourceManager.getInstance().ensureReady());
        NetTestSupport.await(() -> !server.recorded("/app.listBySpecial").isEmpty());
    }

    @Test
    public void theStorySwitchFetchesTheArchiveAndTheAboutEntranceOpensItsPages() throws Exception {
        ViewPager pager = openStoryFromAbout();
        // the catalogue's three story pages, then the last page
        assertEquals(server.catalogue.root.getAsJsonObject("story").getAsJsonArray("pages").size() + 1,
                pager.getAdapter().getCount());
        assertTrue(server.recorded("/story.package").size() > 0);
    }

    /** A look for the stories before their archive has come does not keep them from loading once it comes. */
    @Test
    public void theArchiveLoadsAfterALookBeforeItCame() throws Exception {
        assertFalse(StoryResourceManager.getInstance().ensureReady());
        ViewPager pager = openStoryFromAbout();
        assertTrue(pager.getAdapter().getCount() > 0);
    }

    /** The last page shows the story topic's apps (the store's topic for the config's urlTag) as tiles. */
    @Test
    public void theLastPageShowsTheStoryTopicsApps() throws Exception {
        ViewPager pager = openStoryFromAbout();
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        NetTestSupport.await(() -> controller.get().findViewById(R.id.story_grid_8) != null
                && ((StoryGridItem) controller.get().findViewById(R.id.story_grid_8)).app != null);
        assertEquals("story", server.recorded("/app.listBySpecial").get(0).params.get("urlTag"));
        assertEquals("Quick Notes", ((StoryGridItem) controller.get().findViewById(R.id.story_grid_0)).titleView.getText().toString());
    }

    /** As the user goes: the portal config turns stories on, the archive arrives, the About page's entrance opens them. */
    private ViewPager openStoryFromAbout() throws Exception {
        DownloadManager2.getInstance().downloadTasks.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        RemoteConfig.initRemoteConfig();
        server.pointApp(RuntimeEnvironment.getApplication());
        ConfigSyncHelper.syncConfig();
        NetTestSupport.await(() -> StoryResourceManager.getInstance().ready);

        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        View entrance = about.get().findViewById(R.id.layout_story);
        assertEquals(View.VISIBLE, entrance.getVisibility());
        entrance.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        about.pause().stop().destroy();

        controller = Robolectric.buildActivity(StoryPageActivity.class, intent).setup();
        return controller.get().findViewById(R.id.story_pager);
    }
}
