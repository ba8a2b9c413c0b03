/*
 * Runs the specials centre activity under Robolectric against a local store server that each test
 * starts and tearDown stops. Each test sets up the activity, finds the tab container fragment by
 * its container id, then polls until the wanted tab page is attached and holds items. The tab
 * helper picks a page by class from the container's child fragments, and the ids helper reduces a
 * page's items to their ids in order. One test checks that a pull refresh drops cached
 * special-list responses. The other checks the order in both tabs and that clicking a banner
 * starts the detail activity.
 */
package com.mobile.indiapp.biz.specials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.list.BaseListFragment;
import app.net.HttpClientProvider;
import app.specials.ui.SpecialsPageFragment;
import app.specials.ui.SpecialsRecommendFragment;
import app.specials.ui.SpecialsTabFragment;

import com.mobile.indiapp.biz.specials.bean.SpecialsPageItem;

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

/** The specials centre: every special under ALL, the most downloaded first under HOT; a banner opens its special. */
@RunWith(RobolectricTestRunner.class)
public class SpecialsCenterActivityTest {

    private StoreServer server;
    /**
     * Set by each test rather than by setUp; tearDown uses it without a null check, so every test
     * must build the activity or tearDown throws.
     */
    private ActivityController<SpecialsCenterActivity> controller;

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
     * Returns the first child fragment that is an instance of type, or null while the pager has
     * not attached it yet. The cast is unchecked, so type must name a list page of
     * SpecialsPageItem.
     */
    private static <T extends Fragment> BaseListFragment<?, SpecialsPageItem> tab(SpecialsTabFragment centre, Class<T> type) {
        // the tab pager keeps its pages in the centre's own child fragment manager
        for (Fragment f : centre.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (BaseListFragment<?, SpecialsPageItem>) f;
            }
        }
        return null;
    }

    /**
     * Keeps the items' order, so the assertions on these lists check order as well as membership.
     */
    private static List<Integer> ids(List<SpecialsPageItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (SpecialsPageItem item : items) {
            ids.add(item.id);
        }
        return ids;
    }

    @Test
    public void aPullRefreshDropsTheCachedSpecials() throws Exception {
        controller = Robolectric.buildActivity(SpecialsCenterActivity.class).setup();
        SpecialsTabFragment centre = (SpecialsTabFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(com.gamefun.apk2v.R.id.activity_special_details_container);
        // Both checks are needed: the page can be absent before the pager attaches it, and its
        // items stay null until the first load lands.
        NetTestSupport.await(() -> tab(centre, SpecialsRecommendFragment.class) != null
                && tab(centre, SpecialsRecommendFragment.class).items != null);
        // Waiting for the list request lets its response reach the HTTP cache before the cache is
        // read.
        NetTestSupport.awaitCalls("/special.list");
        List<String> loaded = cachedSpecials();
        // A non-empty snapshot keeps the loop below from passing with nothing to check.
        assertFalse(loaded.isEmpty());

        // The refresh must remove every URL cached before it; a new list request is awaited so the
        // refresh has run before the cache is checked.
        tab(centre, SpecialsRecommendFragment.class).onRefresh();
        NetTestSupport.awaitCalls("/special.list");
        for (String url : loaded) {
            assertFalse(url, HttpClientProvider.getInstance().getManager().hasCache(url));
        }
    }

    /**
     * Walks the HTTP client's cache URLs and keeps those of the specials list request.
     */
    private static List<String> cachedSpecials() throws Exception {
        List<String> urls = new ArrayList<>();
        for (java.util.Iterator<String> it = HttpClientProvider.getInstance().getManager().client.cache().urls(); it.hasNext(); ) {
            String url = it.next();
            if (url.contains("/special.list")) {
                urls.add(url);
            }
        }
        return urls;
    }

    @Test
    public void allAndHotTabsListTheSpecials() throws Exception {
        controller = Robolectric.buildActivity(SpecialsCenterActivity.class).setup();
        SpecialsTabFragment centre = (SpecialsTabFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(com.gamefun.apk2v.R.id.activity_special_details_container);
        NetTestSupport.await(() -> tab(centre, SpecialsRecommendFragment.class) != null
                && tab(centre, SpecialsRecommendFragment.class).items != null);
        BaseListFragment<?, SpecialsPageItem> all = tab(centre, SpecialsRecommendFragment.class);
        // Under ALL the specials come in id order, 501 to 505.
        assertEquals(List.of(501, 502, 503, 504, 505), ids(all.items));

        // the first banner (its row carries its position under R.id.app)
        for (int i = 0; i < all.recyclerView.getChildCount(); i++) {
            android.view.View row = all.recyclerView.getChildAt(i);
            // Comparing with Integer.valueOf(0).equals avoids unboxing a null tag on rows that
            // carry none.
            if (Integer.valueOf(0).equals(row.getTag(com.gamefun.apk2v.R.id.app))) {
                row.performClick();
            }
        }
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SpecialDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The id goes out as a string: item 501 arrives as "501".
        assertEquals("501", detail.getStringExtra("specialId"));

        // Page 1 is the HOT tab; its list only loads once the pager shows it, hence the second
        // wait.
        centre.viewPager.setCurrentItem(1);
        NetTestSupport.await(() -> tab(centre, SpecialsPageFragment.class) != null
                && tab(centre, SpecialsPageFragment.class).items != null);
        // HOT reorders the same five specials, starting with 502.
        assertEquals(List.of(502, 501, 504, 505, 503), ids(tab(centre, SpecialsPageFragment.class).items));
    }
}
