package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.sdk.setup.RemoteConfig;
import app.util2.ConfigSyncHelper;

import com.ixnobex.feature.remoteconfig.ConfigPresenter;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/** The welcome page's config sync: on a first start nothing is held yet, and the fetched common config fills the portal settings. */
@RunWith(RobolectricTestRunner.class)
public class PortalConfigManagerTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theFetchedCommonConfigFillsThePortalSettings() throws Exception {
        RemoteConfig.initRemoteConfig();
        server.pointApp(RuntimeEnvironment.getApplication());
        // a first start: no section is held (an earlier test's fetch stays in the process)
        ConfigPresenter.instance.onResetConfig();
        PortalConfigManager manager = PortalConfigManager.getInstance();
        manager.loadConfig();
        assertNull(manager.getNineNineConfig());

        ConfigSyncHelper.syncConfig();
        NetTestSupport.await(() -> manager.getNineNineConfig() != null);

        assertEquals(1, manager.getNineNineConfig().getScreenshotSwitch());
        assertEquals("story", manager.getStoryServerConfig().getUrlTag());
        assertEquals(0, manager.getDiwaliConfig().getDiwaliDownloadPop());
        assertNotNull(manager.getConfig());
    }
}
