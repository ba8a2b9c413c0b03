/*
 * Fetches the phone login's country list twice through UserListFetcher against a local
 * StoreServer: once as the server serves it, and once with the config call failing, when the
 * fetcher returns the list it kept. fetch blocks until the callback fills a one-slot array.
 */
package app.report;

import static org.junit.Assert.assertEquals;

import account.api.ConfigResponse;

import java.util.List;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StoreServer;

/** The country list of the phone login: from the account server, and from the last one kept when the server fails. */
@RunWith(RobolectricTestRunner.class)
public class UserListFetcherTest {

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
    public void countryListComesFromTheServerAndFromTheCacheWhenItFails() throws Exception {
        List<ConfigResponse.ConfigItem> fromServer = fetch();
        assertEquals("IN", fromServer.get(0).getCode());
        assertEquals("+91", fromServer.get(0).getMobileCountryCode());

        // One failure on the config path; the list that comes back has the same size and still
        // starts with +91.
        server.failNext("/api/accounts/config/get", 1);
        List<ConfigResponse.ConfigItem> fromCache = fetch();
        assertEquals(fromServer.size(), fromCache.size());
        assertEquals("+91", fromCache.get(0).getMobileCountryCode());
    }

    private static List<ConfigResponse.ConfigItem> fetch() throws InterruptedException {
        @SuppressWarnings("unchecked")
        List<ConfigResponse.ConfigItem>[] got = new List[1];
        new UserListFetcher().fetch(list -> got[0] = list);
        NetTestSupport.await(() -> got[0] != null);
        return got[0];
    }
}
