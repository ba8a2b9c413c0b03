/*
 * Checks the launch screen. In the default case the splash fills its title and date and keeps the
 * limit layout hidden. Once the main looper has run ten virtual seconds, it starts MainActivity.
 * The second case turns limit mode on through the config parser and checks that the same wait
 * starts nothing. It then taps the four hotspots forward and back, and expects MainActivity plus a
 * "limit_region" preference stored as false, which a later parse of the same config no longer
 * resets.
 */
package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gamefun.apk2v.R;

import app.permission.PermissionHelper;
import app.util2.PrefsStore;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher shows the splash and goes on to the main screen, unless the limit mode holds it. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePageActivityTest {

    /** Every screen asks for storage first (BaseActivity); the user has granted it here. */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
    }

    @Test
    public void splashShowsTitleAndDateThenOpensTheMainScreen() {
        WelcomePageActivity splash = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        assertFalse(((TextView) splash.findViewById(R.id.title)).getText().toString().isEmpty());
        assertFalse(((TextView) splash.findViewById(R.id.welcome_page_data)).getText().toString().isEmpty());
        assertEquals(View.GONE, splash.findViewById(R.id.limitLayout).getVisibility());

        // idleFor moves the looper's virtual clock on, so delayed posts due within ten seconds run
        // without real waiting; any delay on the splash longer than this would fail the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void limitModeWaitsForTheCornerTapsBeforeTheMainScreen() {
        // the store's common config turns limit mode on
        app.net.request.AppConfigParser.getInstance().parseConfig("{\"limit_region\": 1}");
        WelcomePageActivity splash = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.limitLayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A null here shows the gate holds: the same ten seconds that opened the main screen in
        // the first test now start nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Eight taps, first to fourth and then back from fourth to first; the main screen is
        // expected right after the last one, with no looper run in between.
        int[] corners = {R.id.first_tap_hotspot, R.id.second_tap_hotspot, R.id.third_tap_hotspot, R.id.fourth_tap_hotspot,
                R.id.fourth_tap_hotspot, R.id.third_tap_hotspot, R.id.second_tap_hotspot, R.id.first_tap_hotspot};
        for (int id : corners) {
            splash.findViewById(id).performClick();
        }

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The default is true, so a missing key would fail this check; the false has to be
        // written, not just left absent.
        assertFalse(PrefsStore.getBooleanFromNamedPrefs("pref_debug", "limit_region", true));
        // once passed, the config does not bring the gate back
        app.net.request.AppConfigParser.getInstance().parseConfig("{\"limit_region\": 1}");
        assertFalse(PrefsStore.getBooleanFromNamedPrefs("pref_debug", "limit_region", true));
    }
}
