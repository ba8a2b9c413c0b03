/*
 * Checks that TrackManager stores an app's full track info in TrackInfoDatabase and reads it back
 * by track id. Every database call runs through offMain on one worker thread, which waits up to
 * ten seconds for the result. tearDown stops that thread, clears the static TrackManager and
 * TrackInfoDatabase instances and closes the database, so each test opens a fresh one.
 */
package app.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.FullTrackInfo;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.track.database.TrackInfoDatabase;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ad tracks of the apps a screen shows are kept in TrackInfoDatabase, so a later download can report to them. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoDatabaseTest {

    /**
     * A single thread runs every database call, so saves and reads happen in submission order and
     * never on the test thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        worker.shutdownNow();
        TrackManager.instance = null;
        if (TrackInfoDatabase.instance != null) {
            TrackInfoDatabase.instance.close();
            TrackInfoDatabase.instance = null;
        }
    }

    private <T> T offMain(Callable<T> call) throws Exception {
        // A failure inside the call is rethrown by get wrapped in ExecutionException, and a call
        // taking over ten seconds ends in TimeoutException.
        return worker.submit(call).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void adTrackOfAShownAppIsStoredWithItsUrls() throws Exception {
        AppDetails app = new AppDetails();
        app.setPackageName("com.example.game");
        app.setPackageId(42L);
        app.trackId = 7001L;
        app.ads_platform = 1;
        app.download_surl = "http://127.0.0.1:1/track/download_start";
        app.install_eurl = "http://127.0.0.1:1/track/install_end";

        // The result is cast to FullTrackInfo when saved, so copyFromDetails has to return that
        // subclass for these details; its type comes out as 2.
        TrackInfo shown = TrackInfoFactory.copyFromDetails(new TrackInfo("page"), app);
        assertEquals(2, shown.getType());
        offMain(() -> {
            TrackManager.getInstance().saveTrackInfo((FullTrackInfo) shown);
            return null;
        });

        FullTrackInfo stored = offMain(() -> TrackManager.getInstance().getTrackInfo(7001L));
        assertNotNull(stored);
        assertEquals("com.example.game", stored.getPackageName());
        assertEquals(42L, stored.getPackageId());
        assertEquals("http://127.0.0.1:1/track/download_start", stored.download_surl);
        assertEquals("http://127.0.0.1:1/track/install_end", stored.install_eurl);
        assertEquals(2, stored.getType());
    }

    @Test
    public void storedTrackIsNotReplacedAndNonPositiveIdsAreIgnored() throws Exception {
        FullTrackInfo first = new FullTrackInfo();
        first.trackId = 7002L;
        first.setTitle("first");
        // second is a copy of first with only the title changed, so saving it tests a duplicate
        // track id.
        FullTrackInfo second = new FullTrackInfo(first);
        second.setTitle("second");
        // No track id is set, so it keeps its default; the lookup by 0 below must find nothing.
        FullTrackInfo noId = new FullTrackInfo();
        noId.setTitle("none");

        offMain(() -> {
            TrackManager.getInstance().saveTrackInfo(first);
            TrackManager.getInstance().saveTrackInfo(second);
            TrackManager.getInstance().saveTrackInfo(noId);
            return null;
        });

        // The first save wins: the title read back is first, not second.
        assertEquals("first", offMain(() -> TrackManager.getInstance().getTrackInfo(7002L)).getTitle());
        assertNull(offMain(() -> TrackManager.getInstance().getTrackInfo(0L)));
    }
}
