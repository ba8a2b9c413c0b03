/*
 * Each test starts a StoreServer in setUp and stops it afterwards. The first test initialises
 * RemoteConfig and fetches through RemoteConfigManager. It then runs the main looper with
 * NetTestSupport.await until the callback fires and reads values from the sections the server
 * returned. The second test writes a truncated JSON file where the config store lives and checks
 * that loading the config deletes it.
 */
package remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.sdk.setup.RemoteConfig;

import com.ixnobex.feature.remoteconfig.ConfigPresenter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import remoteconfig.api.RemoteConfigManager;
import stubs.server.StoreServer;

/** Remote config: the sections come encrypted from the stand-in and are read by section and function. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigFetchTest {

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
    public void fetchedSectionsReplaceTheDefaults() throws Exception {
        RemoteConfig.initRemoteConfig();
        server.pointApp(RuntimeEnvironment.getApplication());
        AtomicBoolean done = new AtomicBoolean();
        // A one-element array lets the lambda hold the result; done is set after it, so await
        // returns only once success[0] holds the answer.
        boolean[] success = new boolean[1];
        RemoteConfigManager.instance.fetchConfig(ok -> {
            success[0] = ok;
            done.set(true);
        });
        NetTestSupport.await(done::get);

        assertTrue(success[0]);
        assertEquals(2000L, RemoteConfig.getSplashWaitTime());
        assertEquals(3, RemoteConfig.getUpdateInt("max_retry_times", 0));
        // A key missing from the update section gives back the default passed in, here 7.
        assertEquals(7, RemoteConfig.getUpdateInt("missing", 7));
        assertEquals("Sponsored", RemoteConfig.getAdTitle());
        assertTrue(RemoteConfig.getCommonConfig().contains("\"V4SearchHistorySize\":8"));
        // every section is now held, so the next fetch asks only for newer ones
        assertTrue(server.recorded(StoreServer.REMOTE_CONFIG_PATH).get(0).params.containsKey("section_utimes"));
    }

    @Test
    public void aDamagedStoreIsDroppedWhenTheConfigLoads() throws Exception {
        RemoteConfig.initRemoteConfig();
        File store = new File(ConfigPresenter.Companion.getConfigSetting().getContext().getFilesDir(), "config/conf_store");
        store.getParentFile().mkdirs();
        // The content is an unfinished JSON object, so reading the store fails; loading must then
        // delete the file rather than keep it.
        Files.write(store.toPath(), "{\"common\":".getBytes(StandardCharsets.UTF_8));

        ConfigPresenter.instance.load(ConfigPresenter.Companion.getConfigSetting());

        assertFalse(store.exists());
    }
}
