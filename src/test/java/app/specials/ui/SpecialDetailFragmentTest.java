/*
 * Opens SpecialDetailsActivity against the stub store server and inspects the fragment it hosts
 * once the special's data has loaded. The first test opens special 504 by its specialId extra and
 * checks the order of the fragment's rows, each reduced to an app title, a plain string or a class
 * name. The second fetches the second home feed page, binds its second card to a
 * SpecialAppsHolder, clicks the card header and opens the activity from the intent that click
 * started. Both wait with NetTestSupport.await for the data to arrive.
 */
package app.specials.ui;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.home.card.SpecialAppsHolder;
import app.net.BaseRequest;
import app.net.request.HomeDataRequest;

import com.bumptech.glide.Glide;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.HomeData;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.specials.SpecialDetailsActivity;
import com.mobile.indiapp.biz.specials.bean.SpecialDetailItem;
import com.mobile.indiapp.biz.specials.bean.SpecialRecommendData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/** A special's page: its apps under their group title, then the other specials to read next. */
@RunWith(RobolectricTestRunner.class)
public class SpecialDetailFragmentTest {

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
    public void specialShowsItsAppsAndAlsoLike() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialDetailsActivity.class)
                .putExtra("specialId", "504");
        SpecialDetailsActivity activity = Robolectric.buildActivity(SpecialDetailsActivity.class, intent).setup().get();
        SpecialDetailFragment fragment = (SpecialDetailFragment) activity.contentFragment;
        // The wait ends only when the last row holds SpecialRecommendData, so the apps and the
        // read-next block have both landed; a non-null items list alone is not enough.
        NetTestSupport.await(() -> fragment.items != null
                && fragment.items.get(fragment.items.size() - 1).getData() instanceof SpecialRecommendData);

        assertEquals("Useful Tools", fragment.specialDetail.specialName);
        List<Object> rows = new ArrayList<>();
        for (SpecialDetailItem item : fragment.items) {
            Object data = item.getData();
            // Each row becomes a comparable value: AppDetails by title, a String as itself,
            // anything else by its simple class name.
            rows.add(data instanceof AppDetails ? ((AppDetails) data).getTitle()
                    : data instanceof String ? data : data.getClass().getSimpleName());
        }
        // Expected order: the group title, three apps, a SpecialDetail row, and the
        // recommendations as the last row.
        assertEquals(List.of("Useful Tools", "File Cleaner", "Music Box Player", "Cricket Score Live",
                "SpecialDetail", "SpecialRecommendData"), rows);
        SpecialRecommendData also = (SpecialRecommendData) fragment.items.get(fragment.items.size() - 1).getData();
        // The recommendation row lists four other specials.
        assertEquals(4, also.specials.size());
    }

    @Test
    public void homeCardHeaderOpensItsSpecial() throws Exception {
        // the home feed's second page as the store sends it: its second card is "Useful Tools"
        AtomicReference<HomeData> page = new AtomicReference<>();
        // The callback stores the page in an AtomicReference so the test thread sees what the
        // callback thread wrote; a failure is ignored and leaves the wait below to run out.
        HomeDataRequest.create(new BaseRequest.Callback<HomeData>() {
            @Override
            public void onResponseSuccess(HomeData data, Object request, boolean fromCache) {
                page.set(data);
            }

            @Override
            public void onResponseFailure(Exception e, Object request) {
            }
        }, 2, false, 0, "").send();
        NetTestSupport.await(() -> page.get() != null);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        View card = home.getLayoutInflater().inflate(R.layout.item_home_special_unit, null);
        SpecialAppsHolder holder = new SpecialAppsHolder(home, card, Glide.with(home), null);
        // Binds the second feed item's special at position 1; the header click then starts the
        // detail activity, read off the application's shadow below.
        holder.bind(page.get().items.get(1).special, 1);
        card.findViewById(R.id.rl_cart_header).performClick();

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SpecialDetailsActivity activity = Robolectric.buildActivity(SpecialDetailsActivity.class, open).setup().get();
        SpecialDetailFragment fragment = (SpecialDetailFragment) activity.contentFragment;
        // Waits only for specialDetail, since the special's name is all this test checks.
        NetTestSupport.await(() -> fragment.specialDetail != null);
        assertEquals("Useful Tools", fragment.specialDetail.specialName);
    }
}
