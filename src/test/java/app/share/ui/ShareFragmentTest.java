/*
 * Drives the share flow through real activities: shareWithDefaults on a plain host activity starts
 * AppSharingActivity. That page's buttons start a send intent to the com.whatsapp package, the
 * Bluetooth sharing screen or an SMS send. Each started intent is read off a shadow and passed to
 * Robolectric.buildActivity to build the next screen. Every controller goes through keep, so
 * tearDown can pause, stop and destroy those not yet destroyed. The second test compares the
 * stream the SMS button attaches with the first entry of the Bluetooth screen's share_array.
 */
package app.share.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.message.helper.ProcessState;
import app.permission.PermissionHelper;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.SharingBlueActivity;
import com.mobile.indiapp.biz.share.activity.AppSharingActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import share.param.ShareHelper;

/** The share page a screenshot or story opens: WhatsApp gets the share text, Bluetooth gets this app's APK. */
@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    @Before
    public void setUp() {
        // Before each test builds any activity, the process is registered under the app's own
        // package name and the storage permissions are granted.
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
    }

    /** The activities this test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records a controller and hands the same one back, so a builder chain can be wrapped inline
     * and keep its activity type.
     */
    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> keep(
            org.robolectric.android.controller.ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

    private void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            // Skips activities already destroyed, so each one is destroyed at most once.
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
    public void sharesTheLinkToWhatsAppAndTheApkByBluetooth() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        // Registers a package named com.whatsapp with the shadow package manager, so the page has
        // an installed target for the send intent checked below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);

        Activity host = keep(Robolectric.buildActivity(Activity.class)).setup().get();
        // The helper does not show anything itself; the page it starts is queued as the host's
        // next started activity and read on the next line.
        ShareHelper.shareWithDefaults(host, "", "", "http://127.0.0.1/home", "12_{A}_0_0_0");
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(AppSharingActivity.class.getName(), opened.getComponent().getClassName());
        // Builds the sharing page from the exact intent the helper started, so its extras reach
        // the page as in a real launch.
        Activity page = keep(Robolectric.buildActivity(AppSharingActivity.class, opened)).setup().get();

        page.findViewById(R.id.whatsapp_button).performClick();
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // no share text from the portal config: the app's own
        assertEquals(page.getString(R.string.sharing_text), send.getStringExtra(Intent.EXTRA_TEXT));

        page.findViewById(R.id.sharing_blue_button).performClick();
        Intent bluetooth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SharingBlueActivity.class.getName(), bluetooth.getComponent().getClassName());
        // The Bluetooth screen receives exactly one item in share_array, and the chooser below
        // sends exactly one stream.
        assertEquals(1, bluetooth.getParcelableArrayListExtra("share_array").size());

        // the Bluetooth screen sends the APK through a chooser
        Activity blue = keep(Robolectric.buildActivity(SharingBlueActivity.class, bluetooth)).setup().get();
        blue.findViewById(R.id.bluetooth_share_btn).performClick();
        // The chooser wraps the real send: its EXTRA_INTENT holds the ACTION_SEND_MULTIPLE intent
        // checked next.
        Intent chooser = shadowOf(blue).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent multiple = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, multiple.getAction());
        assertEquals(1, multiple.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void smsAttachesTheSameApkAsBluetooth() {
        Activity host = keep(Robolectric.buildActivity(Activity.class)).setup().get();
        ShareHelper.shareWithDefaults(host, "", "", "http://127.0.0.1/home", "12_{A}_0_0_0");
        Intent opened = shadowOf(host).getNextStartedActivity();
        Activity page = keep(Robolectric.buildActivity(AppSharingActivity.class, opened)).setup().get();

        // This click only supplies the share_array entry to compare against; the Bluetooth screen
        // itself is never built in this test.
        page.findViewById(R.id.sharing_blue_button).performClick();
        Intent bluetooth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        page.findViewById(R.id.sms_button).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        // Both buttons must attach the same item: the first share_array entry has to equal, by
        // equals, the SMS intent's single EXTRA_STREAM value.
        assertEquals(bluetooth.getParcelableArrayListExtra("share_array").get(0),
                sms.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
