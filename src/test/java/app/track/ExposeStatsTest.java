/*
 * Checks PackageTrackCache's exposure reporting against the stub store server. Apps put into the
 * cache for a page are sent as one APK_CLIENT_EXPOSE event on the /stat/event path when clearPage
 * runs for that page, and isInvalid decides which entries count. The main-process flag, process
 * name and current page name are saved in fields when the test is constructed, overwritten in
 * setUp and restored in tearDown. That keeps the static state from leaking into other tests.
 */
package app.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.message.helper.ProcessState;
import app.track.cache.PackageTrackCache;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.TrackInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/** The apps a page showed are sent as one exposure stat to the server's stat path when the page goes. */
@RunWith(RobolectricTestRunner.class)
public class ExposeStatsTest {

    private static final String PAGE = "test.ExposePage";

    private StoreServer server;
    private final boolean wasMain = ProcessState.mainProcess;
    private final String wasProcessName = ProcessState.processName;
    private final String wasPage = NineAppsApplication.currentPageName;

    @Before
    public void setUp() throws Exception {
        // The worker providers of the manifest share this one process; the stats run in the main one.
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = StoreServer.start();
        // Points the app at the stub server, so the stat events the cache sends are recorded where
        // exposures() reads them.
        server.pointApp(RuntimeEnvironment.getApplication());
        // The cache counts only apps of the current page, so PAGE is made current before each
        // test.
        NineAppsApplication.setCurrentPageName(PAGE);
    }

    @After
    public void tearDown() {
        server.stop();
        ProcessState.mainProcess = wasMain;
        ProcessState.processName = wasProcessName;
        NineAppsApplication.setCurrentPageName(wasPage);
    }

    /**
     * Builds a track entry for one shown app with its indexes fixed at 1 and 2; they appear as the
     * last two fields of the showapps value.
     */
    private static TrackInfo shownApp(String page, String pkg, long packageId, String f) {
        TrackInfo info = new TrackInfo(page);
        info.setPackageName(pkg);
        info.setPackageId(packageId);
        info.setFParam(f);
        info.setIndex1(1);
        info.setIndex2(2);
        return info;
    }

    private List<StoreServer.Recorded> exposures() {
        List<StoreServer.Recorded> out = new ArrayList<>();
        for (StoreServer.Recorded r : server.recorded("/stat/event")) {
            // Only events whose action parameter is APK_CLIENT_EXPOSE count; other stats sent to
            // the same path are ignored.
            if ("APK_CLIENT_EXPOSE".equals(r.params.get("action"))) {
                out.add(r);
            }
        }
        return out;
    }

    @Test
    public void shownAppsAreSentOnceWhenThePageGoes() throws Exception {
        PackageTrackCache cache = new PackageTrackCache();
        TrackInfo first = shownApp(PAGE, "com.example.quicknotes", 1001L, "1_2_0_0_0");
        cache.put(first);
        // The same app shown again on the page is already counted.
        assertTrue(cache.isCached(shownApp(PAGE, "com.example.quicknotes", 1001L, "1_2_0_0_0")));

        cache.clearPage(PAGE);
        // Polls up to 100 times at 100 ms, about ten seconds, because the report is sent off the
        // test thread.
        for (int i = 0; i < 100 && exposures().isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<StoreServer.Recorded> sent = exposures();
        assertEquals(1, sent.size());
        // The value joins package id, f parameter and the two indexes with #: 1001, 1_2_0_0_0, 1
        // and 2 give 1001#1_2_0_0_0#1#2.
        assertEquals("1001#1_2_0_0_0#1#2", sent.get(0).params.get("showapps"));

        // A second clear of the same page, with the cache already emptied, must send nothing:
        // after 300 ms the count is still one.
        cache.clearPage(PAGE);
        Thread.sleep(300);
        assertEquals(1, exposures().size());
    }

    @Test
    public void onlyAppsOfTheShownPageWithAStatKeyCount() {
        PackageTrackCache cache = new PackageTrackCache();
        assertFalse(cache.isInvalid(shownApp(PAGE, "com.example.quicknotes", 1001L, "1_2_0_0_0")));
        assertTrue(cache.isInvalid(shownApp("other.Page", "com.example.quicknotes", 1001L, "1_2_0_0_0")));
        // An empty f parameter or a null package name makes the entry invalid even on the current
        // page.
        assertTrue(cache.isInvalid(shownApp(PAGE, "com.example.quicknotes", 1001L, "")));
        assertTrue(cache.isInvalid(shownApp(PAGE, null, 1001L, "1_2_0_0_0")));
    }
}
