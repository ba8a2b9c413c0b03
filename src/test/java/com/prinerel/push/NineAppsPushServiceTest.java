/*
 * Delivers a new FCM token to NineAppsPushService as a started-service intent and checks that it
 * reaches the stub server's topic endpoint once. The uploaded token is read back from the push
 * prefs under "push_token", and a second delivery of the same token must add no request.
 */
package com.prinerel.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.util2.PrefsStore;

import com.google.firebase.messaging.FirebaseMessagingService;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StoreServer;

/** A new push token is sent to the store's topic service and kept once taken; the same token is not sent again. */
@RunWith(RobolectricTestRunner.class)
public class NineAppsPushServiceTest {

    /**
     * The topic subscription endpoint whose recorded requests the test counts.
     */
    private static final String TOPIC_PATH = "/fapi/fcm/device/sub_fcm_topic_async";

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void deliverToken(String token) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token);
        // create followed by startCommand hands the intent to the service as a started command
        // with start id 1.
        Robolectric.buildService(NineAppsPushService.class, intent).create().startCommand(0, 1);
    }

    private static String uploadedToken() {
        // Empty until a token has been stored, so the poll waits for the upload to finish.
        return PrefsStore.getStringFromNamedPrefs(PrefsStore.pushDataPrefsName, "push_token", "");
    }

    @Test
    public void aNewTokenIsUploadedOnce() throws Exception {
        deliverToken("token-1");
        NetTestSupport.await(() -> "token-1".equals(uploadedToken()));
        // The token travels as the ftk parameter.
        assertEquals("token-1", server.recorded(TOPIC_PATH).get(0).params.get("ftk"));

        deliverToken("token-1");
        // A short wait plus draining the main looper gives any second upload time to run; the
        // count must stay at 1.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.recorded(TOPIC_PATH).size());
    }
}
