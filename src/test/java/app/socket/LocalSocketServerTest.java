/*
 * Starts the app's own local WebSocket server the way the main process does and talks to it with
 * java_websocket clients. startAppServer picks a free port, writes it to the local_socket_port
 * preference and calls onMainProcessCreate. open connects a client, retrying for up to ten
 * seconds, and puts every text message into a queue that the test polls with a ten-second timeout.
 * The tests cover a malformed and a valid appinfo request, which of two clients gets the reply,
 * and the Origin check. tearDown stops the server through LocalSocketServer.running.
 */
package app.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.net.host.HostConfig;
import app.util2.PrefsStore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.indiapp.common.NineAppsApplication;

import java.net.ServerSocket;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's local WebSocket server, as the app starts it on the port of its setting: a page on 127.0.0.1 asks for
 * the app's info and gets it, then the acknowledgement; a malformed message is dropped and only acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSocketServerTest {

    @After
    public void tearDown() throws Exception {
        // Each test starts a new server on a new port, so the one held in the static running field
        // is stopped after every test.
        LocalSocketServer.running.stop();
    }

    @Test
    public void theAppsServerAnswersAppInfoAndDropsAMalformedMessage() throws Exception {
        int port = startAppServer();

        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClient client = open(port, received);

        // A truncated JSON object: the only reply expected is the SUCCESS acknowledgement, so an
        // info reply here would shift every poll below.
        client.send("{\"appinfo\":");
        assertEquals("SUCCESS", received.poll(10, TimeUnit.SECONDS));
        client.send("{\"appinfo\":1}");

        // The reply to the valid request arrives before its SUCCESS acknowledgement, and that
        // order is what the two polls rely on.
        JsonObject info = JsonParser.parseString(received.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals(1, info.get("pv").getAsInt());
        assertEquals("com.gamefun.apk2v", info.get("pr").getAsString());
        assertEquals("SUCCESS", received.poll(10, TimeUnit.SECONDS));
        client.closeBlocking();
    }

    @Test
    public void theAppInfoGoesToThePageThatAskedNotTheLastOpened() throws Exception {
        int port = startAppServer();

        BlockingQueue<String> asker = new LinkedBlockingQueue<>();
        BlockingQueue<String> other = new LinkedBlockingQueue<>();
        WebSocketClient first = open(port, asker);
        WebSocketClient second = open(port, other);

        first.send("{\"appinfo\":1}");
        JsonObject info = JsonParser.parseString(asker.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("com.gamefun.apk2v", info.get("pr").getAsString());
        // The second client's first message must be the acknowledgement; if the info had been sent
        // to the newest connection, this poll would return the JSON and fail.
        assertEquals("SUCCESS", other.poll(10, TimeUnit.SECONDS));
        first.closeBlocking();
        second.closeBlocking();
    }

    @Test
    public void aPageOfAnotherSiteIsRefusedAndAPageOfTheStoresHostAnswered() throws Exception {
        int port = startAppServer();

        // With a foreign Origin the handshake is refused, so the client is still closed after
        // open's ten seconds of retries.
        WebSocketClient stranger = open(port, new LinkedBlockingQueue<>(), "https://www.example.org");
        assertFalse(stranger.isOpen());

        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // An Origin equal to the configured share host is accepted and answered like a page
        // sending no Origin at all.
        WebSocketClient store = open(port, received, HostConfig.getShareHost());
        store.send("{\"appinfo\":1}");
        JsonObject info = JsonParser.parseString(received.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("com.gamefun.apk2v", info.get("pr").getAsString());
        store.closeBlocking();
    }

    /** The app's main-process start on a free port, which its local_socket_port setting names. */
    private static int startAppServer() throws Exception {
        NineAppsApplication app = NineAppsApplication.getInstance();
        int port;
        // Port 0 lets the system choose a free port; the socket is closed at once so the app's
        // server can bind the same number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The port is written before onMainProcessCreate, so the server that start brings up
        // listens where the clients connect.
        PrefsStore.putInt(app, "local_socket_port", port);
        app.onMainProcessCreate();
        return port;
    }

    /** A page's connection to the app's server (a browser's names the page's origin), retried while the app's worker thread starts it. */
    private static WebSocketClient open(int port, BlockingQueue<String> received, String... origin) throws Exception {
        // Sends an Origin header only when one is passed; with none the header map is empty.
        WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:" + port), origin.length == 0 ? Map.of() : Map.of("Origin", origin[0])) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                received.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        long end = System.currentTimeMillis() + 10000;
        // One connect with a one-second wait, then a reconnect every 100 ms until the socket opens
        // or ten seconds pass; the client is returned either way, so a refused one comes back
        // closed.
        for (client.connectBlocking(1, TimeUnit.SECONDS); !client.isOpen() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            client.reconnectBlocking();
        }
        return client;
    }
}
