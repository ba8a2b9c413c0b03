/*
 * Robolectric test that starts the search activity with a hot word and the search-now flag, as the
 * home screen hands them in. It waits until the fragment's keyword adapter holds hits from the
 * stub store, then checks both the listed titles and the text in the search box. A fresh
 * StoreServer is started before each test and stopped after it.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mobile.indiapp.activity.SearchActivity;
import com.mobile.indiapp.bean.AppDetails;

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

import stubs.server.StoreServer;

/** Search: a keyword handed in from the home hot words is searched at once and the store's hits are listed. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /**
     * Stub store that the search requests reach; started in setUp and stopped in tearDown.
     */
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
    public void hotWordIsSearchedAndTheHitsListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("key_home_hot_word", "music")
                .putExtra("key_search_immediately", true);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchFragment fragment = activity.searchFragment;
        // The answer arrives asynchronously; the null check comes first because the adapter may
        // not exist until the first results are in.
        NetTestSupport.await(() -> fragment.keywordAdapter != null && !fragment.keywordAdapter.apps.isEmpty());

        List<String> titles = new ArrayList<>();
        for (AppDetails app : fragment.keywordAdapter.apps) {
            titles.add(app.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Music Box Player"));
        // The handed-in word is also written into the search box, not only sent.
        assertEquals("music", fragment.searchEdit.getText().toString());
    }
}
