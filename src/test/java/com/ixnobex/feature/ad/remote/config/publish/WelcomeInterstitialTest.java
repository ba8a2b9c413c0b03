package com.ixnobex.feature.ad.remote.config.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.ads.AdSdkInitializer;
import app.permission.PermissionHelper;
import app.base.core.service.locator.ServiceLocator;

import com.ixnobex.feature.ad.mediator.interstitial.impl.api.InterstitialActivity;
import com.ixnobex.feature.ad.mediator.interstitial.impl.api.InterstitialHtmlFragment;
import com.ixnobex.feature.ad.mediator.interstitial.impl.api.InterstitialLandscapeFragment;
import com.ixnobex.feature.ad.mediator.publish.ISPAdManager;
import com.ixnobex.feature.ad.sdk.R;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.activity.WelcomePageActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StoreServer;

/**
 * The welcome interstitial: the splash prepares it through the mediator from the ad server
 * stand-in and, going on to the main screen, shows it in InterstitialActivity, on the page its
 * creative takes (an image taller than wide: landscape; HTML: a web view); its impression is
 * reported, and a tap on the HTML ad's link counts as its click.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeInterstitialTest {

    private static final String PLACEMENT = "9Apps_welcome_inters_ads";

    private StoreServer server;
    private final List<ActivityController<?>> built = new ArrayList<>();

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
        for (ActivityController<?> controller : built) {
            controller.destroy();
        }
        server.stop();
    }

    /** The splash prepares the ad while it shows and, going on to the main screen, starts its page. */
    private InterstitialActivity splashShowsTheAd() throws Exception {
        ActivityController<WelcomePageActivity> splash = Robolectric.buildActivity(WelcomePageActivity.class).setup();
        built.add(splash);
        NetTestSupport.await(() -> AdInterstitialController.isLoadSucceed(PLACEMENT, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        Set<String> opened = new HashSet<>();
        Intent started = null;
        for (Intent next; (next = shadowOf(splash.get()).getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent().getClassName());
            if (next.getComponent().getClassName().equals(InterstitialActivity.class.getName())) {
                started = next;
            }
        }
        assertTrue(opened.contains(MainActivity.class.getName()));
        assertNotNull(started);
        ActivityController<InterstitialActivity> page = Robolectric.buildActivity(InterstitialActivity.class, started).setup();
        built.add(page);
        assertFalse(page.get().isFinishing());
        return page.get();
    }

    private int tracked(String kind, String impId) {
        return (int) server.recorded("/api/tracker/tracking/" + kind).stream()
                .filter(r -> impId.equals(r.params.get("imp_id"))).count();
    }

    @Test
    public void splashPreparesTheAdAndShowsItOverTheMainScreen() throws Exception {
        InterstitialActivity page = splashShowsTheAd();
        // the stand-in's image is taller than wide: the landscape page
        assertTrue(page.fragment instanceof InterstitialLandscapeFragment);
        String impId = page.adPluginObject.getImp_id();
        NetTestSupport.await(() -> tracked("imp", impId) > 0);
        // the show starts the cooldown (a minute unless the remote config says otherwise): the
        // next splash prepares no ad
        assertFalse(AdInterstitialController.isSatisfyPrepare(PLACEMENT));
    }

    @Test
    public void htmlAdIsShownInAWebViewAndOnlyATappedLinkCountsAsAClick() throws Exception {
        server.ads.config.getAsJsonObject("units").getAsJsonObject("welcome_inters_u1").addProperty("html", true);
        InterstitialActivity page = splashShowsTheAd();
        assertTrue(page.fragment instanceof InterstitialHtmlFragment);
        ViewGroup container = page.findViewById(R.id.html_container);
        WebView web = (WebView) container.getChildAt(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        String link = page.adPluginObject.getLink();
        assertTrue(html.startsWith("<html><body><a href=\"" + link + "\">"));
        String impId = page.adPluginObject.getImp_id();

        // a navigation the user did not tap is blocked and not counted
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(0, tracked("click", impId));

        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        NetTestSupport.await(() -> tracked("click", impId) == 1);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(link, opened.getDataString());
    }
}
