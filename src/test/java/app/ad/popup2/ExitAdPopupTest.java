package app.ad.popup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ad.popup.AdLoader;
import app.ad.popup.PopupAdManager;
import app.ads.AdSdkInitializer;
import app.base.core.service.locator.ServiceLocator;
import app.sdk.setup.RemoteConfig;
import app.util2.ConfigSyncHelper;
import app.util2.PrefsStore;

import com.gamefun.apk2v.R;
import com.ixnobex.feature.remoteconfig.ConfigPresenter;
import com.ixnobex.feature.ad.mediator.publish.ISPAdManager;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;

import java.util.concurrent.atomic.AtomicBoolean;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import remoteconfig.api.RemoteConfigManager;
import stubs.server.StoreServer;

/**
 * Back on the home tab: the exit ad, preloaded when the ad config is read at the start (on a first
 * start, once the welcome page's sync has fetched it), is shown in
 * the exit pop-up with the title the remote config gives, and held back within the
 * configured gap after a show; a click on the ad downloads its app, and the next one opens the
 * downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAdPopupTest {

    private static final String SLOT = "9Apps_exit_popup_ads";

    private StoreServer server;
    private ActivityController<FragmentActivity> activity;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
        // an earlier test's preferences hold that test's last show
        PrefsStore.instance = null;
        RemoteConfig.initRemoteConfig();
        AtomicBoolean fetched = new AtomicBoolean();
        RemoteConfigManager.instance.fetchConfig(ok -> fetched.set(true));
        NetTestSupport.await(fetched::get);
        PopupAdManager.init();
        AdSdkInitializer.init(RuntimeEnvironment.getApplication());
        ISPAdManager manager = ServiceLocator.get(ISPAdManager.class);
        NetTestSupport.await(() -> manager.havePlacement(SLOT));
    }

    @After
    public void tearDown() {
        activity.destroy();
        server.stop();
    }

    private AdPopupController shownExitAd() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        AdPopupController controller = new AdPopupController(activity.get());
        // reading the ad config at the start preloads the pop-up slots
        NetTestSupport.await(() -> AdLoader.hasCachedAds(SLOT));
        assertTrue(controller.showExitPopup());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.adDialog);
        assertTrue(controller.adDialog.isAdded());
        return controller;
    }

    @Test
    public void onAFirstStartTheExitAdComesWithTheFetchedConfig() throws Exception {
        // a first start: no config is held when the start reads the ad config, so no pop-up ad is cached
        ConfigPresenter.instance.onResetConfig();
        AdRemoteConfigManager.INSTANCE.getConfigCache().clear();
        AdLoader.getCache().clear();
        PopupAdManager.init();
        assertFalse(AdLoader.hasCachedAds(SLOT));

        // the welcome page's config sync brings the ad config, which preloads the exit ad
        ConfigSyncHelper.syncConfig();
        shownExitAd();
    }

    @Test
    public void exitAdIsShownOnceWithinTheGap() throws Exception {
        AdPopupController controller = shownExitAd();
        TextView tips = controller.adDialog.getView().findViewById(R.id.tv_tips);
        assertEquals("You may also like", tips.getText().toString());
        controller.dismissAll();
        shadowOf(Looper.getMainLooper()).idle();

        // one ad is still cached, but the config's gap of a minute has not passed
        assertTrue(AdLoader.hasCachedAds(SLOT));
        assertFalse(controller.showExitPopup());
    }

    @Test
    public void firstClickOnTheExitAdDownloadsItsAppAndTheNextOpensTheDownloads() throws Exception {
        AdPopupController controller = shownExitAd();
        AppDetails app = controller.adDialog.appDetails;
        String impId = app.getAdPluginInfo().getImp_id();
        View headline = controller.adDialog.getView().findViewById(R.id.ad_headline);

        headline.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NetTestSupport.await(() -> server.recorded("/api/tracker/tracking/click").stream()
                .anyMatch(r -> impId.equals(r.params.get("imp_id"))));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.task_added), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.adDialog.filesMode);

        // past the ad's invalid-click window, the exit ad's next click opens the download manager
        Thread.sleep(1100);
        headline.performClick();
        Intent opened = shadowOf(activity.get()).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), opened.getComponent().getClassName());
    }
}
