package com.mobile.indiapp.story.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import app.message.helper.ProcessState;

import com.gamefun.apk2v.R;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import story.manager.StoryResourceManager;
import stubs.server.StoreServer;

/**
 * The story pages come from the story resource archive only: without one (nothing in the app fetches it) the page
 * opens with no pages and still asks the store for the story topic's apps.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryPageActivityTest {

    private StoreServer server;
    private ActivityController<StoryPageActivity> controller;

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
}
