/*
 * Preloads the first bytes of a catalogue app file, served by a local StoreServer at a download
 * URL, into ExoCacheManager's cache. It then reads them back through a CacheDataSource that has no
 * upstream source. setUp reports 512 MB of free memory through the ActivityManager shadow, which
 * gives calculateCacheSize a fixed input. The bytes read back must match the file's leading bytes
 * one for one.
 */
package app.player.exo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Catalogue;
import stubs.server.StoreServer;

/**
 * A video is preloaded from the store stand-in into the player's cache, which then serves those bytes without the
 * network.
 */
@RunWith(RobolectricTestRunner.class)
public class ExoCacheManagerTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 MB is 536,870,912 bytes.
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void preloadPutsTheFirstBytesOfTheVideoInTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JsonObject app = server.catalogue.ofType("app").get(0);
        byte[] file = Catalogue.fileBytes(app);
        String url = server.baseUrl() + "/download/" + app.get("id").getAsLong() + ".apk";
        // Caps the preload at 1000 bytes: a 600-byte file would be preloaded whole, and a larger
        // file is cut to its first 1000 bytes.
        int preload = Math.min(1000, file.length);

        ExoCacheManager manager = ExoCacheManager.getInstance(context);
        // 512 MB free gives a cache of a tenth of it
        assertEquals(53_687_092L, manager.calculateCacheSize());
        manager.preloadUrl(context, url, preload, new AtomicBoolean(false));

        Cache cache = manager.getCache();
        assertEquals(preload, cache.getCachedBytes(url, 0, preload));
        // With no upstream source, every byte read here has to come from the cache.
        CacheDataSource cacheOnly = new CacheDataSource(cache, null);
        cacheOnly.open(new DataSpec(Uri.parse(url), 0, preload));
        byte[] read = new byte[preload];
        int n = 0;
        // read may return fewer bytes than asked for, so the loop keeps going until it has preload
        // bytes or reaches end of input; an early end leaves zeros that fail the array comparison.
        while (n < preload) {
            int r = cacheOnly.read(read, n, preload - n);
            if (r == C.RESULT_END_OF_INPUT) {
                break;
            }
            n += r;
        }
        cacheOnly.close();
        assertArrayEquals(Arrays.copyOf(file, preload), read);
    }
}
