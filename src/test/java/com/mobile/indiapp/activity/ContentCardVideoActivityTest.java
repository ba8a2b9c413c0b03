/*
 * Drives ContentCardVideoActivity under Robolectric. Each test calls the activity's static start,
 * takes the intent that call queued on the application, and builds the activity from that intent,
 * so the screen gets the same extras a real launch would carry. The first test checks the address
 * the web view loaded and the app panel filled from the card. The second sends a deep link through
 * newIntent and checks which page loads and that no JavaScript interface named "Android" is
 * attached to it. The controller field is shared with tearDown, which winds down whatever activity
 * the test built.
 */
package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.message.helper.ProcessState;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.ContentCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A content card's video opens in the web detail page, with the card's app under the video. */
@RunWith(RobolectricTestRunner.class)
public class ContentCardVideoActivityTest {

    /**
     * Each test assigns this, but it stays null if a test fails before building the activity,
     * which is why tearDown checks it.
     */
    private ActivityController<ContentCardVideoActivity> controller;

    @Before
    public void setUp() {
        // Registers the process under the application's package name before any activity is built.
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop and destroy, in that order, take the set-up activity back down its
            // lifecycle so it does not outlive the test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void videoPageShowsTheCardsApp() {
        AppDetails app = new AppDetails();
        app.setTitle("Temple Runner");
        app.setPackageName("com.example.game.runner");
        app.setRateScore(8.8f);
        app.setSize("83 KB");
        ContentCard card = new ContentCard();
        card.setApp(app);
        // Under Robolectric, start does not bring the screen up; it only records the intent, which
        // the next line fetches.
        ContentCardVideoActivity.start(RuntimeEnvironment.getApplication(), "http://localhost/video/2004.html", "175_1_1_5_1", "", card, 1);
        // getNextStartedActivity also removes the intent from the queue, so a later read does not
        // see it again.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // setup runs create, start and resume, so the web view has loaded and the card panel is
        // bound before the assertions.
        controller = Robolectric.buildActivity(ContentCardVideoActivity.class, intent).setup();
        ContentCardVideoActivity activity = controller.get();
        WebView page = activity.findViewById(R.id.web_view);
        assertEquals("http://localhost/video/2004.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_content_card_container).getVisibility());
        assertEquals("Temple Runner", ((TextView) activity.findViewById(R.id.app_name)).getText().toString());
        // the store's ten-point score shows on the five-star scale
        assertEquals("4.4", ((TextView) activity.findViewById(R.id.app_rate)).getText().toString());
    }

    @Test
    public void aLinkToAnotherSitesPageLoadsItWithoutTheAppsBridge() {
        ContentCardVideoActivity.start(RuntimeEnvironment.getApplication(), "http://localhost/video/2004.html", "175_1_1_5_1", "", new ContentCard(), 1);
        controller = Robolectric.buildActivity(ContentCardVideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nineapps://ContentCardVideo?url=https%3A%2F%2Fwww.example.org%2Fvideo.html")));
        WebView page = controller.get().findViewById(R.id.web_view);
        assertEquals("https://www.example.org/video.html", shadowOf(page).getLastLoadedUrl());
        // getJavascriptInterface returns null when nothing was added under that name, so the page
        // loaded from the link has no object bound as "Android".
        assertNull(shadowOf(page).getJavascriptInterface("Android"));
    }
}
