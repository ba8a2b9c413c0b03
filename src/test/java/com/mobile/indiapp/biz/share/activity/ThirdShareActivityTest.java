/*
 * Follows a Facebook share through three activities, passing results back by hand. The first test
 * opens the sheet from a host Activity and clicks the target at position 1. It builds
 * ThirdShareActivity from the started-for-result intent, ThirdLoginActivity from that one's
 * request, and LocalLoginActivity from the next request. Each result is fed back with
 * receiveResult, innermost first, so each caller finishes in turn and ThirdShareActivity ends with
 * RESULT_OK and intent_type 2. The second test starts ThirdShareActivity directly with null link
 * and description and checks that it still requests ThirdLoginActivity. No server is started here.
 */
package com.mobile.indiapp.biz.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.share.ShareManager;

import com.facebook.login.LocalLoginActivity;
import com.gamefun.apk2v.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Facebook from the share sheet: without the Facebook app the feed dialog runs through the sign-in stand-in, and the post is reported back. */
@RunWith(RobolectricTestRunner.class)
public class ThirdShareActivityTest {

    @Before
    public void setUp() {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
    }

    /** The activities this test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> keep(
            org.robolectric.android.controller.ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

    private void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            // Activities already destroyed are skipped; the rest are paused, stopped and
            // destroyed.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @After
    public void tearDown() {
        destroyActivities();
    }

    @Test
    public void facebookShareGoesThroughTheFeedDialogAndEndsPosted() {
        Activity host = keep(Robolectric.buildActivity(Activity.class)).setup().get();
        ShareManager.getInstance().startShareActivity(host, "9appsShare_default", "DEFAULT", "1", "1");
        ShareActivity sheet = keep(Robolectric.buildActivity(ShareActivity.class, shadowOf(host).getNextStartedActivity())).setup().get();
        RecyclerView targets = sheet.findViewById(R.id.icon_recycler_view);
        targets.measure(1080, 1920);
        // Layout gives the list its view holders, so position 1 can be found and clicked.
        targets.layout(0, 0, 1080, 1920);
        targets.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_content).performClick();

        // The target starts ThirdShareActivity for a result; the recorded request holds the intent
        // it is built from.
        ShadowActivity.IntentForResult share = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(ThirdShareActivity.class.getName(), share.intent.getComponent().getClassName());
        ThirdShareActivity facebook = keep(Robolectric.buildActivity(ThirdShareActivity.class, share.intent)).setup().get();

        ShadowActivity.IntentForResult feed = shadowOf(facebook).getNextStartedActivityForResult();
        assertEquals(ThirdLoginActivity.class.getName(), feed.intent.getComponent().getClassName());
        String link = sheet.getString(R.string.share_default_url);
        // The share URL extra holds the default link in URL-encoded form, so the link is encoded
        // the same way before the contains check. The one-argument URLEncoder.encode uses the
        // platform's default charset.
        assertTrue(feed.intent.getStringExtra("intent_share_url").contains(java.net.URLEncoder.encode(link)));
        ThirdLoginActivity dialog = keep(Robolectric.buildActivity(ThirdLoginActivity.class, feed.intent)).setup().get();

        ShadowActivity.IntentForResult signIn = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(LocalLoginActivity.class.getName(), signIn.intent.getComponent().getClassName());
        ShadowActivity local = shadowOf(keep(Robolectric.buildActivity(LocalLoginActivity.class, signIn.intent)).setup().get());
        // receiveResult delivers the login's result code and intent to the dialog as if the system
        // had returned them. The intent passed is the one that was started, so the request
        // matches.
        shadowOf(dialog).receiveResult(signIn.intent, local.getResultCode(), local.getResultIntent());
        assertTrue(dialog.isFinishing());

        // The dialog's own result, set when it finished, is passed on to ThirdShareActivity in the
        // same way.
        shadowOf(facebook).receiveResult(feed.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertTrue(facebook.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());
        // A missing extra would read as the default 0, so only a result that sets intent_type to 2
        // passes.
        assertEquals(2, shadowOf(facebook).getResultIntent().getIntExtra("intent_type", 0));
    }

    @Test
    public void aShareWithoutLinkOrDescriptionStillOpensTheFeedDialog() {
        Activity host = keep(Robolectric.buildActivity(Activity.class)).setup().get();
        // Arguments passed as they stand: null link and description and an empty string. The
        // screen must still build and go on to the feed dialog.
        ThirdShareActivity.start(host, 2, "Ludo Party", null, null, "", 1, "f");
        ThirdShareActivity facebook = keep(Robolectric.buildActivity(ThirdShareActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent)).setup().get();

        // Only the start of the feed dialog is checked; no result is fed back in this test.
        ShadowActivity.IntentForResult feed = shadowOf(facebook).getNextStartedActivityForResult();
        assertEquals(ThirdLoginActivity.class.getName(), feed.intent.getComponent().getClassName());
    }
}
