package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.fragment.CategoryAppListFragment;
import app.fragment.NewSortFragment;

import app.update.PortalConfigManager;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.Config;
import com.mobile.indiapp.fragment.CategoryDetailManageFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

/** A category's page, opened by its link: Trends, New and Top tabs over the category's apps; the new apps list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailManageActivityTest {

    private StoreServer server;
    private ActivityController<? extends BaseActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Maps apps to their titles in order, so a whole list compares in one assertEquals.
     */
    private static List<String> titles(List<AppDetails> apps) {
        List<String> titles = new ArrayList<>();
        for (AppDetails app : apps) {
            titles.add(app.getTitle());
        }
        return titles;
    }

    @Test
    public void categoryLinkOpensTheTabsOfThatCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so the assert below checks this app's own
        // intent filter for the link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nineapps://CategoryDetails?title=Racing&category_type=game&category_id=21"))
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(CategoryDetailManageActivity.class.getName(), info.activityInfo.name);

        // The link is passed as the launch intent, so the activity reads title, category_type and
        // category_id from its query.
        controller = Robolectric.buildActivity(CategoryDetailManageActivity.class, link).setup();
        CategoryDetailManageFragment page = (CategoryDetailManageFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(com.gamefun.apk2v.R.id.frame_host);
        assertEquals(List.of("Trends", "New", "Top"), List.of(page.pagerAdapter.titles));
        // firstList is null until the pager has created the Trends fragment, and its apps are
        // empty until the server answers, so both are checked.
        NetTestSupport.await(() -> firstList(page) != null && !firstList(page).apps.isEmpty());

        assertEquals("Trends", firstList(page).categoryMode);
        assertEquals(List.of("Street Racer"), titles(firstList(page).apps));
        assertEquals("2", page.categoryTypeId);
        // the tabs share the strip's width, and a tap on one shows its page
        android.view.View strip = page.tabLayout;
        // Width is exactly 1080; a spec of 0 is UNSPECIFIED with size 0, so the strip picks its
        // own height, which layout then uses.
        strip.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), 0);
        strip.layout(0, 0, 1080, strip.getMeasuredHeight());
        android.view.View top = page.tabLayout.tabStrip.getChildAt(2);
        // Three tabs share 1080 evenly: 1080 / 3 = 360.
        assertEquals(360, top.getWidth());
        // Index 2 is the Top tab, so the pager must move to page 2.
        top.performClick();
        assertEquals(2, page.viewPager.getCurrentItem());
    }

    /** The portal config may add a tab this version has no stat mode for: its page opens as the others do. */
    @Test
    public void aTabTheConfigAddsOpensItsPage() throws Exception {
        // Keys "0" to "3" give the tab order, with "Hot" fourth.
        Config config = new Config();
        config.setCategoryShowOrder(Map.of("0", "Trends", "1", "New", "2", "Top", "3", "Hot"));
        Config before = PortalConfigManager.getInstance().config;
        PortalConfigManager.getInstance().config = config;
        try {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nineapps://CategoryDetails?title=Racing&category_type=game&category_id=21"))
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            controller = Robolectric.buildActivity(CategoryDetailManageActivity.class, link).setup();
        } finally {
            // Restored in finally so later tests see the old config even if setup throws; the
            // page's tabs must already be built by then, as the test reads them after the restore.
            PortalConfigManager.getInstance().config = before;
        }
        CategoryDetailManageFragment page = (CategoryDetailManageFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(com.gamefun.apk2v.R.id.frame_host);
        page.viewPager.setCurrentItem(3);

        // instantiateItem hands back the fragment for position 3, and its categoryMode must be the
        // config's "Hot".
        CategoryAppListFragment hot = (CategoryAppListFragment) page.pagerAdapter.instantiateItem(page.viewPager, 3);
        assertEquals("Hot", hot.categoryMode);
    }

    /**
     * Searches the page's child fragments for the list whose mode is Trends; returns null while
     * the pager has not created it.
     */
    private static CategoryAppListFragment firstList(CategoryDetailManageFragment page) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof CategoryAppListFragment && "Trends".equals(((CategoryAppListFragment) f).categoryMode)) {
                return (CategoryAppListFragment) f;
            }
        }
        return null;
    }

    @Test
    public void newAppsPageListsTheNewestApps() throws Exception {
        // key_type and key_rank_type choose the game list and rank type 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubNewActivity.class)
                .putExtra("key_type", "game")
                .putExtra("key_rank_type", 1);
        controller = Robolectric.buildActivity(SubNewActivity.class, intent).setup();
        NewSortFragment list = ((SubNewActivity) controller.get()).contentFragment;
        NetTestSupport.await(() -> !list.appList.isEmpty());

        assertEquals("Daily New Games", list.headerBar.getTitleView().getText().toString());
        assertEquals("Chess Master", list.appList.get(0).getTitle());
        // rankType "1" in the first recorded request to /v3/game/newListSub shows key_rank_type
        // was sent on.
        assertEquals("1", server.recorded("/v3/game/newListSub").get(0).params.get("rankType"));
    }
}
