/*
 * Checks that DownloadLinkHandler, given a VIEW intent whose extras carry a URL, a file name and
 * an event id, sends the URL to the store's /validateURL. It then checks that the handler builds
 * its download resource from the store's answer. The handler is obtained through getInstance, and
 * the test waits until its resource field is set. It then compares the URL the server recorded and
 * the resource's download address.
 */
package download.intent;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StoreServer;

/** The external "download this URL" intent: the link is validated with the store, which names the file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadLinkHandlerTest {

    /**
     * The host uses the reserved .invalid domain, which never resolves, so no download can reach
     * it; the address asserted below comes from the server.
     */
    private static final String LINK = "https://cdn.invalid/files/com.example.game.racer.apk";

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
    public void validatedLinkDownloadsTheFileTheStoreNames() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("app://download?source=browser"));
        intent.putExtra("ex_url", LINK);
        intent.putExtra("ex_fname", "racer.apk");
        intent.putExtra("ex_event_id", "-1");
        DownloadLinkHandler handler = DownloadLinkHandler.getInstance();

        handler.handleIntent(intent);
        // The validation answer arrives later, so the assertions wait until the handler's resource
        // has been set.
        NetTestSupport.await(() -> handler.resource != null);

        assertEquals(LINK, server.recorded("/validateURL").get(0).params.get("url"));
        // The download address comes from the store's answer, 2001.apk under the server's base
        // URL, not from the link or from the racer.apk name in ex_fname.
        assertEquals(server.baseUrl() + "/download/2001.apk", handler.resource.getFileInfo().getDownloadAddress());
    }
}
