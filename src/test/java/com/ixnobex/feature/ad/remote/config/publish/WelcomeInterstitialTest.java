package com.ixnobex.feature.ad.remote.config.publish;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.ads.AdSdkInitializer;
import app.permission.PermissionHelper;
import app.base.core.service.locator.ServiceLocator;

import com.ixnobex.feature.ad.mediator.interstitial.impl.api.InterstitialActivity;
import com.ixnobex.feature.ad.mediator.publish.ISPAdManager;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.activity.WelcomePageActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/**
 * The welcome interstitial: the splash prepares it through the mediator from the ad server
 * stand-in and, going on to the main screen, shows it in InterstitialActivity; its impression is
 * reported.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeInterstitialTest {

    private static final String PLACEMENT = "9Apps_welcome_inters_ads";

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // every screen asks for storage first (BaseActivity); granted here
        shadowOf(app).grantPermissions(PermissionHelper.storagePermissions);
        AdSdkInitializer.init(app);
        ISPAdManager manager = ServiceLocator.get(ISPAdManager.class);
        NetTestSupport.await(() -> manager.havePlacement(PLACEMENT));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashPreparesTheAdAndShowsItOverTheMainScreen() throws Exception {
        WelcomePageActivity splash = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        // the splash prepares the ad while it shows
        NetTestSupport.await(() -> AdInterstitialController.isLoadSucceed(PLACEMENT, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        Set<String> opened = new HashSet<>();
        Intent started = null;
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent().getClassName());
            if (next.getComponent().getClassName().equals(InterstitialActivity.class.getName())) {
                started = next;
            }
        }
        assertTrue(opened.contains(MainActivity.class.getName()));
        assertNotNull(started);

        InterstitialActivity page = Robolectric.buildActivity(InterstitialActivity.class, started).setup().get();
        assertFalse(page.isFinishing());
        assertNotNull(page.fragment);
        String impId = page.adPluginObject.getImp_id();
        NetTestSupport.await(() -> !server.recorded("/api/tracker/tracking/imp").stream()
                .filter(r -> impId.equals(r.params.get("imp_id"))).findAny().isEmpty());
    }
}
