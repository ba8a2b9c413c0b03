/*
 * Robolectric tests that drive the search fragment of SearchActivity against a stub store the way
 * a user would: typing, tapping, reopening history and searching with an empty box. Checks read
 * the fragment's adapters, popup and mode, the stored history string and the requests recorded by
 * the server. open builds the activity and keeps its controller, which tearDown pauses, stops and
 * destroys, so each test must call open once. Store answers arrive asynchronously, so each check
 * first waits with NetTestSupport.await.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.detail.cards.TopSearchCard;
import app.home.list.SearchHistoryAdapter;
import app.util2.PrefsStore;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;

import com.mobile.indiapp.activity.SearchActivity;
import com.mobile.indiapp.bean.AppDetails;

import android.content.Intent;
import android.view.View;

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

/** The search page as a user drives it: hints while typing, the search button, history, an empty box. */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {

    private StoreServer server;
    private ActivityController<SearchActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Relies on open having run in the test; controller is set nowhere else.
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Builds and fully sets up the activity with the given intent and returns the fragment it
     * holds.
     */
    private SearchFragment open(Intent intent) {
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        return controller.get().searchFragment;
    }

    /**
     * Titles in list order; a row without a title, such as the correction row, adds null.
     */
    private static List<String> titles(List<AppDetails> apps) {
        List<String> titles = new ArrayList<>();
        for (AppDetails app : apps) {
            titles.add(app.getTitle());
        }
        return titles;
    }

    @Test
    public void typedWordGetsHintsAndTheSearchButtonSearchesIt() throws Exception {
        SearchFragment fragment = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        fragment.searchEdit.setText("mus");
        // Three typed letters are enough to request hints; the popup shows only once the hint
        // answer has arrived.
        NetTestSupport.await(() -> fragment.popupWindow != null && fragment.popupWindow.isShowing());
        assertEquals(List.of("Music Box Player"), fragment.hintAdapter.searchHint.getSearchHintWords());

        // The search view's clearButton is the control this test taps to search the typed word.
        fragment.searchView.clearButton.performClick();
        NetTestSupport.await(() -> !fragment.keywordAdapter.apps.isEmpty());

        assertEquals(2, fragment.mode);
        assertTrue(titles(fragment.keywordAdapter.apps).contains("Music Box Player"));
        // the newest word heads the history
        assertTrue(PrefsStore.getStringOrNull(RuntimeEnvironment.getApplication(), "key_search_history").startsWith("mus,"));
    }

    @Test
    public void misspeltWordShowsTheCorrectedResultsUnderTheCorrection() throws Exception {
        SearchFragment fragment = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("key_home_hot_word", "chss")
                .putExtra("key_search_immediately", true));
        NetTestSupport.await(() -> !fragment.keywordAdapter.apps.isEmpty());

        // suggestion holds the corrected word the store returned for the misspelt "chss".
        assertEquals("chess", fragment.keywordAdapter.suggestion);
        // the correction row holds the first place, then the corrected word's hits (with any ads the ad config places)
        assertEquals(null, fragment.keywordAdapter.apps.get(0).getTitle());
        assertTrue(titles(fragment.keywordAdapter.apps).contains("Chess Master"));
    }

    @Test
    public void aHistoryRowReusedFromTheHeaderShowsNoClearButton() throws Exception {
        // History is one comma-separated string, newest first, with a trailing comma; here "chess"
        // is newest, then "mus".
        PrefsStore.putStringInAppPrefs(RuntimeEnvironment.getApplication(), "key_search_history", "chess,mus,");
        SearchFragment fragment = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        // No earlier request time stays on record when the popup is asked for.
        fragment.lastRequestTime = 0;
        fragment.showSuggestPopup();
        SearchHistoryAdapter history = fragment.suggestAdapter;

        // the header's row view is bound again to a keyword after a refresh
        SearchHistoryAdapter.HistoryViewHolder row = history.onCreateViewHolder(fragment.popupRecyclerView, 0);
        // Binding position 0 (the header) and then position 1 on the same holder imitates a
        // recycled view; with two stored words, position 1 is the newest, "chess".
        history.onBindViewHolder(row, 0);
        history.onBindViewHolder(row, 1);
        assertEquals("chess", ((android.widget.TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());
        // A view that held the header must have its clear icon hidden again once it is bound to a
        // keyword.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.iv_clear).getVisibility());
    }

    @Test
    public void emptyBoxSearchesTheHintWordOrNothing() throws Exception {
        // a word handed in without "search now" stands as the hint: searching the empty box searches it
        SearchFragment fragment = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("key_home_hot_word", "chess"));
        // The box is empty here, so the hint word from the intent is what gets searched and
        // written into the box.
        fragment.doSearch();
        NetTestSupport.await(() -> !fragment.keywordAdapter.apps.isEmpty());
        assertEquals("chess", fragment.searchEdit.getText().toString());
        // The first recorded search request must carry the hint word as its keyword parameter.
        assertEquals("chess", server.recorded("/app/searchV4").get(0).params.get("keyword"));
        assertTrue(titles(fragment.keywordAdapter.apps).contains("Chess Master"));

        // with the default hint nothing is searched
        int searches = server.recorded("/app/searchV4").size();
        fragment.searchEdit.setText("");
        fragment.doSearch();
        // The pause and the trivially true await leave time for a request, if one were sent, to be
        // recorded before the count is compared.
        Thread.sleep(300);
        NetTestSupport.await(() -> true);
        assertEquals(searches, server.recorded("/app/searchV4").size());
    }

    @Test
    public void topSearchesTileOpensItsAppsDetail() throws Exception {
        SearchFragment fragment = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        View[] tile = new View[1];
        // Scans the rows on screen until a TopSearchCard with at least one tile has been bound; if
        // several are found, the first tile of the last one is used.
        NetTestSupport.await(() -> {
            for (int i = 0; i < fragment.listView.getChildCount(); i++) {
                Object holder = fragment.listView.getChildViewHolder(fragment.listView.getChildAt(i));
                if (holder instanceof TopSearchCard && ((TopSearchCard) holder).appsView.getChildCount() > 0) {
                    tile[0] = ((TopSearchCard) holder).appsView.getChildAt(0);
                }
            }
            return tile[0] != null;
        });
        // finally resets static fields of AppDetailActivity that the tap sets, which would
        // otherwise carry into later tests in the process.
        try {
            // the tile's container takes the tap, its icon flying to the detail page
            tile[0].findViewById(R.id.container).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AppDetailActivity.class.getName(), started.getComponent().getClassName());
            // The detail page gets the tapped app as the intent_app parcelable; its title must
            // match the tile's label.
            AppDetails app = started.getParcelableExtra("intent_app");
            assertEquals(((android.widget.TextView) tile[0].findViewById(R.id.title)).getText().toString(), app.getTitle());
        } finally {
            AppDetailActivity.lastClickTime = 0;
            AppDetailActivity.iconPageInfoRef = null;
        }
    }
}
