/*
 * Opens the share sheet the way ShareManager does, from a plain host Activity, and checks it
 * against the local StoreServer. The test waits for the "/samplestore/share" request and lays out
 * the target list by hand. It then clicks the last target and the one before it, reading each
 * started intent from the sheet's shadow. Cancel comes last, and one virtual second runs before
 * the check that the sheet finishes. keep records every controller so tearDown can destroy those
 * not yet destroyed, before the server stops.
 */
package com.mobile.indiapp.biz.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.share.ShareManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.SharingBlueActivity;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/** The share sheet as the user centre's invite opens it: the targets are listed, the share content is asked for, "more" sends the system share intent and Bluetooth opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        server = NetTestSupport.startServer();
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
            // An activity that is already destroyed is left alone; the others go through pause,
            // stop and destroy in that order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @After
    public void tearDown() {
        destroyActivities();
        server.stop();
    }

    @Test
    public void inviteListsTargetsAndSendsTheShareIntents() throws Exception {
        Activity host = keep(Robolectric.buildActivity(Activity.class)).setup().get();
        // The arguments are passed as they stand; the first one comes back as the activityName
        // parameter asserted below.
        ShareManager.getInstance().startShareActivity(host, "9appsShare_default", "DEFAULT", "1", "1");
        Intent opened = shadowOf(host).getNextStartedActivity();
        ShareActivity sheet = keep(Robolectric.buildActivity(ShareActivity.class, opened)).setup().get();
        // The sheet asks the server for its share content asynchronously, so the test polls for
        // the recorded request.
        NetTestSupport.await(() -> !server.recorded("/samplestore/share").isEmpty());
        assertEquals("9appsShare_default", server.recorded("/samplestore/share").get(0).params.get("activityName"));

        RecyclerView targets = sheet.findViewById(R.id.icon_recycler_view);
        // RecyclerView creates view holders only during layout; without measure and layout,
        // findViewHolderForAdapterPosition would return null.
        targets.measure(1080, 1920);
        targets.layout(0, 0, 1080, 1920);
        // Seven targets at positions 0 to 6, with "more" expected at the last one.
        assertEquals(7, targets.getAdapter().getItemCount());
        assertEquals(sheet.getString(R.string.sharing_by_more),
                ((TextView) targets.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.tv_text)).getText().toString());

        targets.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.ll_content).performClick();
        // The "more" target sends ACTION_SEND carrying a stream extra, recorded on the sheet's own
        // shadow.
        Intent send = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Position 5, just before "more", opens SharingBlueActivity with a non-empty "share_array"
        // list.
        targets.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.ll_content).performClick();
        Intent bluetooth = shadowOf(sheet).getNextStartedActivity();
        assertEquals(SharingBlueActivity.class.getName(), bluetooth.getComponent().getClassName());
        assertFalse(bluetooth.getParcelableArrayListExtra("share_array").isEmpty());

        sheet.findViewById(R.id.cancel).performClick();
        // Finishing may be posted after the cancel click, so one virtual second runs before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(true, sheet.isFinishing());
    }
}
