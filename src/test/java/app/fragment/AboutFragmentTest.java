package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import app.storage.prefs.SystemInfo;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AboutActivity;
import com.mobile.indiapp.activity.CommonWebViewActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The about screen shows the version and the year, and opens the privacy policy in the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Before
    public void setUp() {
        // Sets the process state from the package name before the activity is created.
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
    }

    /** The activities this test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records the controller for tearDown and returns that same controller, so a build can be
     * wrapped inline, as in keep(buildActivity(...)).setup().
     */
    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> keep(
            org.robolectric.android.controller.ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

    private void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            // Skips activities that are already destroyed, so the pause, stop and destroy steps
            // run at most once for each.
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
    public void showsVersionAndOpensThePrivacyPolicy() {
        Activity about = keep(Robolectric.buildActivity(AboutActivity.class)).setup().get();
        // The expected text comes from the same SystemInfo call, so the check holds whatever
        // version the build carries.
        assertEquals("V" + SystemInfo.getVersionName(about), ((TextView) about.findViewById(R.id.version_txt)).getText().toString());
        String year = String.valueOf(java.util.Calendar.getInstance(java.util.Locale.ENGLISH).get(java.util.Calendar.YEAR));
        assertTrue(((TextView) about.findViewById(R.id.copyright_txt)).getText().toString().contains(year));

        about.findViewById(R.id.privacy_policy_txt).performClick();
        // Reads the intent the tap recorded on the application, without actually starting the web
        // screen.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        // Only the end of the path is checked, so any host the url begins with passes.
        assertTrue(web.getStringExtra("url").endsWith("/about/privacy_policy.html"));
    }
}
