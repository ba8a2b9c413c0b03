/*
 * Tests AppDetailLoader's singleton against a local store server. Two loads of one id must both be
 * called back with success, and the loader's pendingCallbacks must end up empty. An id the server
 * does not know is reported once as a failure. A load made after the server has stopped is also
 * reported as a failure. Callbacks record "id:success" strings so that the assertions can compare
 * plain lists.
 */
package app.detail.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.message.helper.ProcessState;

import java.util.ArrayList;
import java.util.List;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/** Callbacks waiting on one app id all hear the one answer of the store; an unknown id is no success. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailLoaderTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // Process state is set up before the loader or the network code reads it.
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Wraps a PlaceholderLoadCallback so each answer is appended as "id:isSuccess", for example
     * "1001:true".
     */
    private static PlaceholderLoadCallback recorder(List<String> heard) {
        return new PlaceholderLoadCallback("test") {
            @Override
            public void onDetailLoaded(String id, boolean isSuccess) {
                heard.add(id + ":" + isSuccess);
            }
        };
    }

    @Test
    public void waitingCallbacksHearTheAnswer() throws Exception {
        List<String> heard = new ArrayList<>();
        AppDetailLoader.getInstance().loadDetail("1001", recorder(heard));
        // A second load of the same id is issued while the first may still be waiting.
        AppDetailLoader.getInstance().loadDetail("1001", recorder(heard));
        // Waits until both callbacks have been heard and the loader has emptied its pending map,
        // so no callback is left behind.
        NetTestSupport.await(() -> heard.size() >= 2 && AppDetailLoader.getInstance().pendingCallbacks.isEmpty());
        assertTrue(heard.size() >= 2);
        // The >= checks allow extra calls; only their values are held to "1001:true".
        assertTrue(heard.stream().allMatch("1001:true"::equals));

        List<String> unknown = new ArrayList<>();
        AppDetailLoader.getInstance().loadDetail("999999", recorder(unknown));
        NetTestSupport.await(() -> !unknown.isEmpty());
        // An unknown id yields exactly one callback, with isSuccess false.
        assertEquals(List.of("999999:false"), unknown);
    }

    @Test
    public void aFailedRequestIsNoSuccess() throws Exception {
        // The server is stopped first, so the request has no server to answer it.
        server.stop();
        List<String> heard = new ArrayList<>();
        AppDetailLoader.getInstance().loadDetail("1001", recorder(heard));
        NetTestSupport.await(() -> !heard.isEmpty());
        // A request that cannot reach the server still calls back exactly once, with false.
        assertEquals(List.of("1001:false"), heard);
    }
}
