package app.alvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.util2.PrefsStore;

import com.mobile.indiapp.R;
import com.mobile.indiapp.biz.database.CommonDB;
import com.mobile.indiapp.biz.locker.LockerActivity;
import com.mobile.indiapp.biz.ownad.OwnAdBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
 * House ads: fetched from the ad server stand-in, kept in the Room cache, shown on the lock screen
 * with the show counted, and a click opens the advertised app's detail link.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdLockerTest {

    private StoreServer server;
    private ActivityController<LockerActivity> locker;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
        AlvaLixManager.instance = null;
        // the preferences and the database of an earlier test's Application are not this one's:
        // a fetch stamped there holds the next fetch back, and Robolectric has closed that database
        PrefsStore.instance = null;
        CommonDB.instance = null;
        // the manager stores fetched ads only into an open database (isOpen); on a device the reads
        // before an answer comes have opened it, here the stand-in answers at once
        ExecutorService db = Executors.newSingleThreadExecutor();
        db.submit(() -> CommonDB.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getWritableDatabase()).get();
        db.shutdown();
    }

    @After
    public void tearDown() {
        if (locker != null) {
            locker.destroy();
        }
        CommonDB.instance.close();
        CommonDB.instance = null;
        server.stop();
    }

    @Test
    public void fetchedHouseAdIsStoredAndShownOnTheLockScreen() throws Exception {
        AlvaLixManager manager = AlvaLixManager.getInstance();
        manager.refresh();
        NetTestSupport.await(() -> manager.getAvailableAd() != null);
        // Room is read off the main thread, as the manager does
        ExecutorService db = Executors.newSingleThreadExecutor();
        NetTestSupport.await(() -> {
            try {
                return !db.submit(() -> CommonDB.getInstance(RuntimeEnvironment.getApplication())
                        .getAlvaLixDao().getAll()).get().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        db.shutdown();

        locker = Robolectric.buildActivity(LockerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View ad = locker.get().findViewById(R.id.tv_own_ad_title);
        assertNotNull(ad);
        assertEquals("Try Quick Notes", ((TextView) ad).getText().toString());
        OwnAdBean shown = manager.getAvailableAd();
        assertEquals(1, shown.showedTimes & 0x1FF);

        ((View) ad.getParent().getParent().getParent()).performClick();
        // the click's margin animation of the clock and the battery runs its 250 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent opened = shadowOf(locker.get()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("nineapps://AppDetail?id=com.example.quicknotes", opened.getDataString());
        assertTrue(locker.get().isFinishing());
    }

    @Test
    public void aHouseAdUsedUpOnADayOfLastYearShowsAgain() throws Exception {
        AlvaLixManager manager = AlvaLixManager.getInstance();
        manager.refresh();
        NetTestSupport.await(() -> manager.getAvailableAd() != null);
        OwnAdBean ad = manager.getAvailableAd();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        // used up today: it waits for tomorrow
        ad.showedTimes = (today << 10) + ad.invalidLimit;
        assertNull(manager.getAvailableAd());
        // used up on a day that comes later in the year than today, so in last year (late December,
        // today in January): a new day, with a count from 0
        ad.showedTimes = ((today % 366 + 1) << 10) + ad.invalidLimit;
        assertSame(ad, manager.getAvailableAd());
        assertEquals(today << 10, ad.showedTimes);
    }

    private static OwnAdBean houseAd(int id, long updateTime) {
        OwnAdBean ad = new OwnAdBean();
        ad.id = id;
        ad.title = "House ad " + id;
        ad.picture = "/img/shot/1001_1.png";
        ad.endTime = 4102444800000L;
        ad.updateTime = updateTime;
        ad.invalidLimit = 3;
        return ad;
    }

    @Test
    public void anUpdateOfOneHouseAdKeepsTheUnchangedOnesOffered() {
        AlvaLixManager manager = AlvaLixManager.getInstance();
        OwnAdBean unchanged = houseAd(1, 100);
        OwnAdBean old = houseAd(2, 100);
        for (OwnAdBean ad : List.of(unchanged, old)) {
            manager.adCache.put(ad.id, ad);
            manager.ownAds.add(ad);
        }

        // the server's answer: the first as cached, the second updated
        manager.onResponseSuccess(new ArrayList<>(List.of(houseAd(1, 100), houseAd(2, 200))), null, false);

        assertEquals(2, manager.ownAds.size());
        assertSame(unchanged, manager.ownAds.get(0));
        assertEquals(200, manager.ownAds.get(1).updateTime);
        assertSame(unchanged, manager.getAvailableAd());
    }
}
