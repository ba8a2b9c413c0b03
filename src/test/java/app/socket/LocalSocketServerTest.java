package app.socket;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local WebSocket server: a page on 127.0.0.1 asks for the app's info and gets it, then the acknowledgement. */
@RunWith(RobolectricTestRunner.class)
public class LocalSocketServerTest {

    private LocalSocketServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void appInfoMessageIsAnsweredWithTheReportParamsThenSuccess() throws Exception {
        server = new LocalSocketServer(0);
        server.start();
        long end = System.currentTimeMillis() + 10000;
        while (server.getPort() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:" + server.getPort())) {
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
        client.connectBlocking(10, TimeUnit.SECONDS);

        client.send("{\"appinfo\":1}");

        JsonObject info = JsonParser.parseString(received.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals(1, info.get("pv").getAsInt());
        assertEquals("com.gamefun.apk2v", info.get("pr").getAsString());
        assertEquals("SUCCESS", received.poll(10, TimeUnit.SECONDS));
        client.closeBlocking();
    }
}
