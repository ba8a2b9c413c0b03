package com.prinerel.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.message.helper.ProcessState;

import com.google.android.material.tabs.TabLayout;
import com.mobile.indiapp.R;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;
import com.prinerel.model.video.GamePostItem;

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

/** A game post's page: the post, its game from the store, and the recommended and comments tabs. */
@RunWith(RobolectricTestRunner.class)
public class BraroRiaDetailActivityTest {

    private StoreServer server;
    private ActivityController<BraroRiaDetailActivity> controller;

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
    public void postShowsItsGameAndTheCommentsTab() throws Exception {
        GamePostItem post = new GamePostItem("p2004", "g2004");
        post.setTitle("Temple Runner: new levels");
        post.setPackageName("com.example.game.runner");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BraroRiaDetailActivity.class).putExtra("data", post);
        controller = Robolectric.buildActivity(BraroRiaDetailActivity.class, intent).setup();
        BraroRiaDetailActivity activity = controller.get();

        assertEquals("Temple Runner: new levels", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        NetTestSupport.await(() -> tabs.getTabCount() == 2 && tabs.getTabAt(1).getText().toString().endsWith("(3)"));
        // the game of the post, as the store has it
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_app).getVisibility());
        assertEquals("Temple Runner", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("p2004", server.recorded("/api/appstore_api/game_zone/detail").get(0).params.get("item_id"));

        // the comments page finds its list in its layout and asks for the post's comments
        tabs.getTabAt(1).select();
        ViewPager2 pager = activity.findViewById(R.id.viewpager2);
        NetTestSupport.await(() -> pager.getCurrentItem() == 1 && !server.recorded("/fapi/comment/comment/list_stack").isEmpty());
        assertEquals("p2004", server.recorded("/fapi/comment/comment/list_stack").get(0).params.get("vid"));
        RecyclerView list = activity.findViewById(R.id.recycler_view_common);
        assertTrue(list instanceof com.mobile.indiapp.widget.xrecycler.XRecyclerView);
        // the post's comments from the store, as rows
        NetTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        assertEquals("", server.recorded("/fapi/comment/comment/list_stack").get(0).params.getOrDefault("cid_start", ""));
    }

    /** On the small screen the header scrolls away under the finger to the comments, and the list pages on at its end. */
    @Test
    public void commentsAreReachedAndPageOnByTheLastComment() throws Exception {
        GamePostItem post = new GamePostItem("p2002", "g2002");
        post.setPackageName("com.example.game.puzzle");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BraroRiaDetailActivity.class).putExtra("data", post);
        controller = Robolectric.buildActivity(BraroRiaDetailActivity.class, intent).setup();
        BraroRiaDetailActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        NetTestSupport.await(() -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        NetTestSupport.await(() -> activity.findViewById(R.id.recycler_view_common) != null);
        XRecyclerView list = activity.findViewById(R.id.recycler_view_common);
        // the first page: num comments of the post's thirteen
        NetTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 12);

        // a finger drags the list up: the header goes first, and the first comment comes on screen
        list.startNestedScroll(View.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        list.dispatchNestedPreScroll(0, list.getHeight(), null, null, ViewCompat.TYPE_TOUCH);
        list.stopNestedScroll(ViewCompat.TYPE_TOUCH);
        NetTestSupport.await(() -> list.findViewHolderForAdapterPosition(list.getHeadersCount()) != null);
        assertTrue(list.findViewHolderForAdapterPosition(list.getHeadersCount()).itemView.getGlobalVisibleRect(new android.graphics.Rect()));

        // at the list's end the next page is asked for after the last comment shown
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        NetTestSupport.await(() -> true);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        NetTestSupport.await(() -> server.recorded("/fapi/comment/comment/list_stack").size() == 2);
        assertEquals("c16", server.recorded("/fapi/comment/comment/list_stack").get(1).params.get("cid_start"));
    }
}
