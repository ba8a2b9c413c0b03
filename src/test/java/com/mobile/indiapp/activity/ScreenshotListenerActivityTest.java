/*
 * Opens ScreenshotListenerActivity with a screenshot file path and waits for its share data to
 * arrive from the local server. It then clicks the share panel and checks the AppSharingActivity
 * intent it starts: the share text, and a JSON map of per-channel links whose whatsapp link points
 * at the server. It also checks that the prompt finishes itself. The server lives from setUp to
 * tearDown, and the process is registered inside the test just before the activity is built.
 */
package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.message.helper.ProcessState;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.share.activity.AppSharingActivity;

import network.NetTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StoreServer;

/** The screenshot share prompt asks the share host for the fans share and shares it with a link per channel. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotListenerActivityTest {

    private StoreServer server;
    private ActivityController<ScreenshotListenerActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Only the server starts here; the process registration happens in the test itself, before
        // the activity is built.
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    @Test
    public void thePromptSharesTheFansShareOfTheShareHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        controller = Robolectric.buildActivity(ScreenshotListenerActivity.class,
                new Intent(app, ScreenshotListenerActivity.class).putExtra("filePath", "/sdcard/Pictures/Screenshots/s.png")).setup();
        ScreenshotListenerActivity prompt = controller.get();
        // shareBean is set once the share host answers, so the panel is clicked only after the
        // data is present.
        NetTestSupport.await(() -> prompt.shareBean != null);

        prompt.findViewById(R.id.share_pannel).performClick();

        Intent sharing = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSharingActivity.class.getName(), sharing.getComponent().getClassName());
        // The expected text runs "Fans week: Street Racer" and the words after it together, with
        // no space between them.
        assertEquals("Fans week: Street Racershare the store with your friends", sharing.getStringExtra("key_share_home_url"));
        // key_share_url_arrays holds a JSON object keyed by channel name, with one link for each
        // channel.
        JSONObject links = new JSONObject(sharing.getStringExtra("key_share_url_arrays"));
        // Only the start is checked, so anything after publishId=2001 is allowed, including
        // further digits or parameters.
        assertTrue(links.getString("whatsapp").startsWith(server.baseUrl() + "/share?publishId=2001"));
        assertTrue(prompt.isFinishing());
    }
}
