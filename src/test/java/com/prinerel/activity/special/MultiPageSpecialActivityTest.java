/*
 * Opens a paged special through the activity's start helper against a stub store server, then
 * checks its first request and its tabs. setUp initialises the process state and starts the
 * server, and tearDown takes the activity through pause, stop and destroy before stopping the
 * server. The test builds the activity from the intent the helper started and waits for three
 * tabs. It checks that the first request asked for card 505, page 1, then selects each tab in turn
 * and polls until that tab's page shows exactly the app names expected for it.
 */
package com.prinerel.activity.special;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.message.helper.ProcessState;

import com.google.android.material.tabs.TabLayout;
import com.gamefun.apk2v.R;
import com.prinerel.model.home.PageNext;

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

/** A home special card with pages opens them: the special's title, its tabs, and its apps a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class MultiPageSpecialActivityTest {

    private StoreServer server;
    /**
     * Assigned only inside the test; tearDown uses it.
     */
    private ActivityController<MultiPageSpecialActivity> controller;

    @Before
    public void setUp() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void pagedSpecialShowsItsTabsAndApps() throws Exception {
        // the pageNext of the catalogue's paged special, as the home feed sends it
        PageNext next = new com.google.gson.Gson().fromJson(
                "{\"url\":\"special.multiPage\",\"args\":{\"cardId\":\"505\",\"cardType\":\"special\",\"type\":\"\"}}", PageNext.class);
        // start only launches an intent; the test reads that intent back from the shadow
        // application, so the activity gets exactly the extras start wrote.
        MultiPageSpecialActivity.Companion.start(RuntimeEnvironment.getApplication(), "special_505", "6", "Fresh Updates", next, "");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(MultiPageSpecialActivity.class, started).setup();
        TabLayout tabs = controller.get().findViewById(R.id.tab_layout);
        // The tabs appear only after the first page's response, so the test polls for all three
        // before reading the recorded request.
        NetTestSupport.await(() -> tabs.getTabCount() == 3);
        assertEquals("505", server.recorded("/special.multiPage").get(0).params.get("cardId"));
        assertEquals("1", server.recorded("/special.multiPage").get(0).params.get("page"));
        // each tab lists its part of the special: All every app, Apps the apps, Games the games
        String[][] expected = {{"Cricket Score Live", "Street Racer", "Photo Frame Studio"}, {"Cricket Score Live", "Photo Frame Studio"}, {"Street Racer"}};
        for (int i = 0; i < 3; i++) {
            tabs.getTabAt(i).select();
            // A final copy of i for the lambda below.
            int tab = i;
            // the tab's page, as the pager adapter tags it
            androidx.fragment.app.FragmentManager pages = controller.get().getSupportFragmentManager()
                    .findFragmentById(R.id.layout_contain_container).getChildFragmentManager();
            NetTestSupport.await(() -> {
                // A page is found by the tag the pager adapter gives it, made from the pager's
                // view id and the tab index.
                androidx.fragment.app.Fragment page = pages.findFragmentByTag("android:switcher:" + R.id.view_page + ":" + tab);
                java.util.List<String> shown = texts(page.getView(), new java.util.ArrayList<>());
                // Keeping only names from the full list drops labels and other texts, so the
                // remaining names can be compared in order with the tab's expected list.
                shown.retainAll(java.util.List.of(expected[0]));
                return shown.equals(java.util.List.of(expected[tab]));
            });
        }
    }

    /** The texts shown under view, in order. */
    private static java.util.List<String> texts(android.view.View view, java.util.List<String> out) {
        // isShown skips texts in hidden views or under hidden parents, so only what the page
        // displays is collected.
        if (view instanceof android.widget.TextView && view.isShown()) {
            out.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            // Children are visited depth first in child order, so texts come out in view-tree
            // order.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
