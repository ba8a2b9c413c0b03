/*
 * Drives the Fun tab of MainActivity against a local store server. Each test opens the tab, waits
 * for the post list to fill and scrolls to the third post after the headers. It then checks what
 * happens after that: clicking Play, a play-start event, a refresh followed by load-more, or
 * switching tabs. Helpers search the fragment and view trees for the post fragment and the video
 * surface. openFunTab must run first in every test, because tearDown destroys the controller that
 * it sets.
 */
package app.feed.gamepost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.message.helper.ProcessState;

import com.google.android.material.tabs.TabLayout;
import com.ixnobex.library.player.MediaPlayerCore;
import com.ixnobex.library.player.surface.VideoTextureView;
import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.time.Duration;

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

/** The Fun tab's posts: Play on a video post plays its clip in the row. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = host.AppHost.DeviceAudioTrack.class)
public class GamePostFragmentTest {

    private StoreServer server;
    /**
     * Set only by openFunTab; tearDown needs it to be non-null.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The activity is torn down before the server it talks to stops.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void playOnAVideoPostPlaysItsClipInTheRow() throws Exception {
        // Waiting for more than four rows means the third post is loaded as well as the headers.
        XRecyclerView list = openFunTab().getView().findViewById(R.id.recycler_view);
        // the store's posts, most downloaded game first: Street Racer's, the third, is the one with a clip
        NetTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        // getHeadersCount shifts adapter positions, so header count + 2 is the third post.
        int position = list.getHeadersCount() + 2;
        list.scrollToPosition(position);
        // Scrolling only requests a layout, so the test waits until a view holder is bound at that
        // position.
        NetTestSupport.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(((TextView) row.findViewById(R.id.tv_post)).getText().toString().startsWith("Street Racer"));
        row.findViewById(R.id.iv_play).performClick();

        // Clicking Play hides the cover and the button and shows the surface.
        assertEquals(View.GONE, row.findViewById(R.id.iv_video_cover).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.surface_view).getVisibility());
        // the player's view sits in the row, and once a device's window gives it its surface it fetches the post's clip
        texture(row.findViewById(R.id.video_view)).onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 296, 160);
        // The clip is fetched only after the surface arrives, so the test waits for the request to
        // /video/2001.wav.
        NetTestSupport.await(() -> !server.recorded("/video/2001.wav").isEmpty());
    }

    @Test
    public void aPostVideoThatStartsIsReportedAsThatPostsPlayStart() throws Exception {
        XRecyclerView list = openFunTab().getView().findViewById(R.id.recycler_view);
        NetTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        int position = list.getHeadersCount() + 2;
        list.scrollToPosition(position);
        NetTestSupport.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_play).performClick();

        // The event is sent in the background, so the test polls until it has been recorded.
        NetTestSupport.await(() -> playStart() != null);
        assertEquals("p2001", playStart().params.get("post_id"));
        // Parameters are recorded as strings, hence "2" rather than 2.
        assertEquals("2", playStart().params.get("vid_time"));
    }

    @Test
    public void afterAPullToRefreshTheEndOfTheListAsksForTheSecondPage() throws Exception {
        GamePostFragment fragment = openFunTab();
        XRecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        NetTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        // Starts a pull-to-refresh directly, without a gesture.
        fragment.onRefresh();
        // Waits until the list's isLoadingData flag is false, so the refresh has finished before
        // more is loaded.
        NetTestSupport.await(() -> !list.isLoadingData);
        // the refresh header's finish, then what the list does when its last row comes to rest on screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Calls load-more directly, as the list would once its last row is on screen.
        list.startLoadMore();

        NetTestSupport.await(() -> server.recorded("/api/appstore_api/game_zone/feed").size() > 2);
        // The third recorded feed request, at index 2, must ask for page 2.
        assertEquals("2", server.recorded("/api/appstore_api/game_zone/feed").get(2).params.get("page"));
    }

    @Test
    public void anotherTabPausesThePlayingPostVideoAndComingBackPlaysIt() throws Exception {
        GamePostFragment fragment = openFunTab();
        XRecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        NetTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        int position = list.getHeadersCount() + 2;
        list.scrollToPosition(position);
        NetTestSupport.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.findViewById(R.id.iv_play).performClick();
        texture(row.findViewById(R.id.video_view)).onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 296, 160);
        // The player is the parent of the texture view found inside the row.
        MediaPlayerCore player = (MediaPlayerCore) texture(row).getParent();
        // Polls for at most 1500 rounds. Each round runs 10 ms of looper time and sleeps 10 ms of
        // real time, which waits up to about 15 s for state 3.
        for (int i = 0; i < 1500 && player.getCurrState() != 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(3, player.getCurrState());

        // the Fun tab's own tabs: Mini Games, then For you again
        TabLayout tabs = fragment.getParentFragment().getView().findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting the second inner tab moves the player from state 3 to state 4.
        assertEquals(4, player.getCurrState());
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back to the first tab restores state 3.
        assertEquals(3, player.getCurrState());
    }

    /**
     * Returns the first recorded /stat/event request whose action is group_video_play_start, or
     * null while none has arrived.
     */
    private StoreServer.Recorded playStart() {
        for (StoreServer.Recorded r : server.recorded("/stat/event")) {
            if ("group_video_play_start".equals(r.params.get("action"))) {
                return r;
            }
        }
        return null;
    }

    /** Starts the main screen and opens its Fun tab. */
    private GamePostFragment openFunTab() throws Exception {
        // Stored in the field so that tearDown can destroy this activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // the tab bar takes no tap within 200 ms of the last one (its own first tab's, at the start)
        Thread.sleep(250);
        activity.findViewById(R.id.tab_me).performClick();
        // The fragment appears asynchronously, so the test polls until posts finds it with a view.
        NetTestSupport.await(() -> posts(activity.getSupportFragmentManager()) != null);
        return posts(activity.getSupportFragmentManager());
    }

    /**
     * Searches depth-first through the fragments of each manager, going into the child fragments
     * of added fragments only. It returns the first GamePostFragment whose view exists.
     */
    private static GamePostFragment posts(androidx.fragment.app.FragmentManager manager) {
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            GamePostFragment found = fragment instanceof GamePostFragment ? (GamePostFragment) fragment
                    : fragment.isAdded() ? posts(fragment.getChildFragmentManager()) : null;
            if (found != null && found.getView() != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Searches depth-first from the given view and returns the first VideoTextureView, or null if
     * the subtree has none.
     */
    private static VideoTextureView texture(View view) {
        if (view instanceof VideoTextureView) {
            return (VideoTextureView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            VideoTextureView found = texture(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
