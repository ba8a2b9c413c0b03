package app.ads;

import app.base.core.service.locator.ServiceLocator;

import com.ixnobex.feature.ad.mediator.impl.AdManagerImp;
import com.ixnobex.feature.ad.mediator.publish.ISPAdManager;

import network.NetTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StoreServer;

/**
 * The app's start-up (CommonInitTask, in the Application's onCreate) starts the ad mediator, which fetches its
 * placement config from the ad server on the store's api host and uses it in place of the one in assets.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationConfigAtStartTest {
    private static StoreServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // up before the runner creates the Application, whose start-up reads the hosts
        server = NetTestSupport.startBeforeApp();
    }

    @AfterClass
    public static void stopServer() {
        NetTestSupport.beforeApp = null;
        server.stop();
    }

    @Test
    public void startUpAppliesTheAdServersPlacementConfig() throws Exception {
        AdManagerImp manager = (AdManagerImp) ServiceLocator.get(ISPAdManager.class);
        String served = server.ads.config.get("versioncode").getAsString();
        NetTestSupport.await(() -> served.equals(manager.getConfigVersioncode()));
    }
}
