/*
 * Follows a mini game from the list view model through the play button to the web container and
 * into My games, against a stub store server. The first test restores a category into
 * MiniGamesListViewModel, fetches, binds the first game into a MiniGameListAdapter row, and taps
 * play. It then checks the started intent, builds CommonWebViewActivity from it, finishes the page
 * load by hand, and observes MyGameViewModel until the game shows up. The second test opens the
 * container from deep links and checks that the "Android" JavaScript interface is present only for
 * the stub server's host. tearDown destroys every activity in activities, then stops the server.
 */
package com.prinerel.fragment.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.message.helper.ProcessState;
import app.minigame.adapter.MiniGameListAdapter;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.CommonWebViewActivity;
import com.mobile.indiapp.track.TrackInfo;
import com.prinerel.model.h5game.MiniGame;
import com.prinerel.viewmodel.h5game.MiniGamesListViewModel;
import com.prinerel.viewmodel.h5game.MyGameViewModel;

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
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StoreServer;

/** A mini game's play button opens the game's page in the web container, and the game then stands in "My games". */
@RunWith(RobolectricTestRunner.class)
public class MiniGamePlayTest {

    private StoreServer server;
    /**
     * Every activity a test builds, so that tearDown can take each one through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void playOpensTheGamePageAndListsItInMyGames() throws Exception {
        MiniGamesListViewModel list = new MiniGamesListViewModel();
        Bundle state = new Bundle();
        state.putString("category", "racing");
        // The category reaches the view model as restored state under "category", before the
        // fetch.
        list.restoreState(state);
        list.fetchData(true);
        // The fetched list arrives later, so the test polls until the LiveData holds a value, then
        // uses its first game throughout.
        NetTestSupport.await(() -> list.getData().getValue() != null);
        MiniGame game = list.getData().getValue().get(0);

        // the row of the list, as the Fun tab's mini games page binds it
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // A bare AppCompatActivity supplies the row's context and is registered for teardown.
        activities.add(host);
        MiniGameListAdapter adapter = new MiniGameListAdapter(new TrackInfo());
        adapter.setCategory("racing");
        adapter.replaceData(List.of(game));
        FrameLayout parent = new FrameLayout(host.get());
        // View type 0, bound at position 0, which is the only game in the adapter.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.playBtn).performClick();

        // Robolectric records the started activity instead of launching it, so the intent is read
        // back here.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(game.getJumpUrl(), opened.getStringExtra("url"));
        // The game id is sent as a long extra; the default 0 would mean it was not sent.
        assertEquals(game.getId(), opened.getLongExtra("gameId", 0));

        ActivityController<CommonWebViewActivity> web = Robolectric.buildActivity(CommonWebViewActivity.class, opened).setup();
        activities.add(web);
        WebView page = web.get().findViewById(R.id.web_view);
        assertEquals(game.getJumpUrl(), shadowOf(page).getLastLoadedUrl());
        // the loading dialog stays until the page has loaded
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        shadowOf(page).getWebViewClient().onPageFinished(page, game.getJumpUrl());
        assertFalse(loading.isShowing());

        List<String> mine = new ArrayList<>();
        // Each emission replaces mine with that emission's titles, so mine always holds only the
        // latest list.
        Observer<List<MiniGame>> observer = games -> {
            mine.clear();
            for (MiniGame g : games) {
                mine.add(g.getTitle());
            }
        };
        // A fresh MyGameViewModel reads My games, so "Mini Kart" only appears if the play above
        // stored it.
        new MyGameViewModel().getMyGames().observeForever(observer);
        NetTestSupport.await(() -> mine.contains("Mini Kart"));
        assertEquals(List.of("Mini Kart"), mine);
    }

    @Test
    public void aLinksPageHasTheAppsBridgeOnlyOnTheStoresHost() {
        // The deep link carries the target page URL-encoded in its url parameter, and the
        // container must decode it before loading.
        ActivityController<CommonWebViewActivity> web = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("nineapps://CommonWebView?url=https%3A%2F%2Fwww.example.org%2Fgame.html"))).setup();
        activities.add(web);
        WebView page = web.get().findViewById(R.id.web_view);
        assertEquals("https://www.example.org/game.html", shadowOf(page).getLastLoadedUrl());
        // example.org is not the store's host, so no "Android" bridge may be added.
        assertNull(shadowOf(page).getJavascriptInterface("Android"));

        // newIntent reuses the same activity and WebView, and a page under the stub server's base
        // URL must get the bridge.
        web.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nineapps://CommonWebView?url=" + Uri.encode(server.baseUrl() + "/h5/game/901"))));
        assertEquals(server.baseUrl() + "/h5/game/901", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("Android"));
    }
}
