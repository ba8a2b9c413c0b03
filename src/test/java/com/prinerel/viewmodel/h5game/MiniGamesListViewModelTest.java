/*
 * Checks that MiniGamesListViewModel, given a category through a restored Bundle, fetches the
 * first page of H5 games for it from the store server that runs around each test. The state is
 * restored before fetchData(true), and the test waits for the data LiveData to be set. It then
 * checks the titles in order and that all games share one non-null batch id. Finally it checks the
 * category and page parameters the server recorded.
 */
package com.prinerel.viewmodel.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.prinerel.model.h5game.MiniGame;

import java.util.ArrayList;
import java.util.List;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StoreServer;

/** The Fun tab's H5 games list: the online games of the tab's category, one batch id a page. */
@RunWith(RobolectricTestRunner.class)
public class MiniGamesListViewModelTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void categoryTabListsItsOnlineGames() throws Exception {
        MiniGamesListViewModel model = new MiniGamesListViewModel();
        Bundle state = new Bundle();
        state.putString("category", "puzzle");
        // restoreState runs before fetchData because the "puzzle" put under the "category" key is
        // what the recorded request must carry.
        model.restoreState(state);
        model.fetchData(true);
        NetTestSupport.await(() -> model.getData().getValue() != null);

        List<String> titles = new ArrayList<>();
        for (MiniGame game : model.getData().getValue()) {
            titles.add(game.getTitle());
            assertNotNull(game.getBatchId());
            // Every game on the page must hold the first game's batch id; a null one already fails
            // on assertNotNull above.
            assertEquals(model.getData().getValue().get(0).getBatchId(), game.getBatchId());
        }
        assertEquals(List.of("Bubble Pop", "Block Stack"), titles);
        StoreServer.Recorded sent = server.recorded("/api/appstore_api/h5game/list").get(0);
        assertEquals("puzzle", sent.params.get("category"));
        // The server records parameters as strings, so page 1 of fetchData(true) is compared as
        // "1".
        assertEquals("1", sent.params.get("page"));
    }
}
