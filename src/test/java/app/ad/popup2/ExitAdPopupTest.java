package app.ad.popup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ad.popup.AdLoader;
import app.ad.popup.PopupAdManager;
import app.ads.AdSdkInitializer;
import app.base.core.service.locator.ServiceLocator;
import app.sdk.setup.RemoteConfig;

import com.gamefun.apk2v.R;
import com.ixnobex.feature.ad.mediator.publish.ISPAdManager;

import java.util.concurrent.atomic.AtomicBoolean;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import remoteconfig.api.RemoteConfigManager;
import stubs.server.StoreServer;

/**
 * Back on the home tab: the exit ad, preloaded when the ad config is read at the start, is shown in
 * the exit pop-up with the title the remote config gives, and held back within the
 * configured gap after a show.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAdPopupTest {

    private static final String SLOT = "9Apps_exit_popup_ads";

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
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
        server.stop();
    }

    @Test
    public void exitAdIsShownOnceWithinTheGap() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdPopupController controller = new AdPopupController(activity);

        // reading the ad config at the start preloads the pop-up slots
        NetTestSupport.await(() -> AdLoader.hasCachedAds(SLOT));

        assertTrue(controller.showExitPopup());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.adDialog);
        assertTrue(controller.adDialog.isAdded());
        TextView tips = controller.adDialog.getView().findViewById(R.id.tv_tips);
        assertEquals("You may also like", tips.getText().toString());
        controller.dismissAll();
        shadowOf(Looper.getMainLooper()).idle();

        // one ad is still cached, but the config's gap of a minute has not passed
        assertTrue(AdLoader.hasCachedAds(SLOT));
        assertFalse(controller.showExitPopup());
    }
}
