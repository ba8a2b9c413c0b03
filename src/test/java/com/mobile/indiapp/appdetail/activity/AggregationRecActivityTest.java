/*
 * Drives AggregationRecActivity against the local StoreServer. One test starts it through
 * startWithTag, builds it from the recorded intent and waits until its AppTabFragment has loaded
 * the tag's apps. It then checks the single row, the title bar text and the tagId sent to
 * "/app.smartTagApps". The other test inflates the detail page's related card, binds it with a
 * RelevanceRecSection and clicks the parent of the "See all" text, expecting the same activity.
 * Both tests assign controller, which tearDown tears down before stopping the server.
 */
package com.mobile.indiapp.appdetail.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.detail.tab.AppTabFragment;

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

/** A related list: the apps that share a tag with the app whose tag was tapped. */
@RunWith(RobolectricTestRunner.class)
public class AggregationRecActivityTest {

    private StoreServer server;
    private ActivityController<AggregationRecActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Runs before the server stops, so the activity is gone before its backend is. Each test
        // must assign controller, or this line throws a NullPointerException.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void tagListShowsTheAppsSharingTheTag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The tag id 7 passed here comes back at the end as the "tagId" request parameter, in
        // string form "7".
        AggregationRecActivity.startWithTag(app, "com.example.game.racer", 7, "Action", "41_9_0_0_1");
        Intent started = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(AggregationRecActivity.class, started).setup();
        AppTabFragment list = (AppTabFragment) controller.get().currentFragment;
        // The list fills asynchronously from the server, so the test polls until appList has an
        // entry instead of reading it right away.
        NetTestSupport.await(() -> !list.appList.isEmpty());

        // The stub server answers this tag with exactly one app, so both the first title and the
        // size of one are fixed values.
        assertEquals("Temple Runner", list.appList.get(0).getTitle());
        assertEquals(1, list.appList.size());
        assertEquals("Action", list.titleBar.getTitleView().getText().toString());
        assertEquals("7", server.recorded("/app.smartTagApps").get(0).params.get("tagId"));
    }

    /** The detail page's related card: its title bar with "See all" opens the list of related apps. */
    @Test
    public void relatedCardSeeAllOpensTheRelatedList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.view.View card = android.view.LayoutInflater.from(app).inflate(com.gamefun.apk2v.R.layout.item_app_detail_recommand, null);
        com.mobile.indiapp.bean.AppDetails details = new com.mobile.indiapp.bean.AppDetails();
        details.setPackageName("com.example.game.racer");
        new app.detail.cards.RelevanceRecSection(card, details, null);
        android.view.View seeAll = card.findViewById(com.gamefun.apk2v.R.id.ditem_see_all);
        assertEquals("See all", ((android.widget.TextView) seeAll).getText().toString());
        ((android.view.View) seeAll.getParent()).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AggregationRecActivity.class.getName(), started.getComponent().getClassName());
        // Built so that tearDown has a controller to destroy; nothing is asserted on this
        // activity.
        controller = Robolectric.buildActivity(AggregationRecActivity.class, started).setup();
    }
}
