/*
 * Each test starts a StoreServer through NetTestSupport and stops it afterwards. It builds a
 * Retrofit service from ApiServiceBuilder aimed at the server's base URL and runs one redirect
 * call synchronously with execute. It then inspects what the server recorded for the redirect
 * path: the decrypted answer URL, the signed common fields and the gzip header, or, with a param
 * filter set, the filter's own map.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.network.SecureStringDecoder;
import app.network.api.RedirectApi;

import com.prinerel.model.RedirectInfo;

import network.request.ApiServiceBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import stubs.server.StoreServer;

/** Retrofit services built by ApiServiceBuilder: its interceptors sign the form, apply the param filter and undo gzip. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceBuilderTest {

    /**
     * Sent as old_url and compared with the server's recorded param as is, so both sides must use
     * this constant.
     */
    private static final String OLD_URL = "https://cdn.invalid/files/com.example.game.racer.apk";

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
    public void redirectCallGivesTheEncryptedDownloadAddress() throws Exception {
        Response<RedirectInfo> response = new ApiServiceBuilder(server.baseUrl())
                .create(RedirectApi.class).fetchRedirectInfo(OLD_URL).execute();

        assertTrue(response.isSuccessful());
        // The body carries the URL encrypted; decrypting with the app's SecureStringDecoder must
        // give the server's base URL plus the download path.
        String url = SecureStringDecoder.getInstance().decrypt(response.body().getUrl());
        assertEquals(server.baseUrl() + "/download/2001.apk", url);
        StoreServer.Recorded sent = server.recorded("/api/appstore_api/redirect/down").get(0);
        assertEquals(OLD_URL, sent.params.get("old_url"));
        // the common fields and their signature, added by CommonParamsInterceptor
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.params.get("pkg"));
        assertNotNull(sent.params.get("sign"));
        assertEquals("gzip", sent.headers.get("accept-encoding"));
    }

    @Test
    public void paramFilterThatHandlesTheFieldsReplacesThem() throws Exception {
        // The filter clears every field it was given, the signed common ones included, keeps
        // old_url and adds api_ver. Returning true makes this map what is sent, as the asserts
        // below show.
        ApiServiceBuilder builder = new ApiServiceBuilder(server.baseUrl()).setParamFilter((url, params) -> {
            String oldUrl = params.get("old_url");
            params.clear();
            params.put("old_url", oldUrl);
            params.put("api_ver", "2.0");
            return true;
        });
        builder.create(RedirectApi.class).fetchRedirectInfo(OLD_URL).execute();

        StoreServer.Recorded sent = server.recorded("/api/appstore_api/redirect/down").get(0);
        assertEquals("2.0", sent.params.get("api_ver"));
        assertEquals(OLD_URL, sent.params.get("old_url"));
        // the signed common fields went into the filter and were not put back
        assertNull(sent.params.get("pkg"));
    }
}
