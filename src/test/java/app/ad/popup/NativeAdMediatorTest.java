package app.ad.popup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.ads.AdSdkInitializer;
import app.base.core.service.locator.ServiceLocator;
import app.download.manager.DownloadManager2;

import com.ixnobex.feature.ad.mediator.publish.ISPAdManager;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.RequestParams;
import com.ixnobex.feature.ad.mediator.publish.wapper.NativeHelper;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.mobile.indiapp.bean.AppDetails;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/**
 * A list slot's native ads come through the mediator, the ad server adapter and plugin from the ad
 * server stand-in, as the search page loads them; one is shown in an ad view and clicked. A slot
 * the server leaves unfilled ends in the load's failure callback.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdMediatorTest {
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // the stand-in on the port the app's ad clients were first built with
        server = NetTestSupport.startServer();
        AdSdkInitializer.init(RuntimeEnvironment.getApplication());
        ISPAdManager manager = ServiceLocator.get(ISPAdManager.class);
        waitFor(() -> manager.havePlacement("search_result_page_ads"));
    }

    private ActivityController<Activity> built;

    @After
    public void tearDown() {
        if (built != null) {
            built.destroy();
        }
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        NetTestSupport.await(done);
    }

    private int tracked(String kind, String impId) {
        int n = 0;
        for (StoreServer.Recorded r : server.recorded("/api/tracker/tracking/" + kind)) {
            if (impId.equals(r.params.get("imp_id"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void houseAdIsLoadedShownAndClickedWithItsReports() throws Exception {
        AtomicReference<List<? extends AppDetails>> loaded = new AtomicReference<>();
        AdLoader.loadAdWithCallback("search_result_page_ads",
                new RequestParams.Builder().addRequestMap("keyword", "notes").build(), (adId, ads) -> loaded.set(ads));
        waitFor(() -> loaded.get() != null);

        assertFalse(loaded.get().isEmpty());
        AppDetails app = loaded.get().get(0);
        AdPluginObject ad = (AdPluginObject) app.getAdData().getOriginalAd();
        assertNotNull(server.catalogue.byPackage(app.getPackageName()));

        built = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = built.get();
        NativeAdView adView = new NativeAdView(activity);
        activity.setContentView(adView);
        app.getAdData().show(activity, adView);
        shadowOf(Looper.getMainLooper()).idle();
        adView.performClick();

        waitFor(() -> tracked("imp", ad.getImp_id()) == 1 && tracked("click", ad.getImp_id()) == 1);
        // the app's download is kept under its own key, its download address, where the app's page finds it
        waitFor(() -> DownloadManager2.getInstance().findTask(ad.getLink()) != null);
    }

    @Test
    public void unfilledSlotEndsInTheFailureCallback() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        NativeHelper.loadAd("topic_page_ads", null, false, success -> result.set(success));
        waitFor(() -> result.get() != null);

        assertFalse(result.get());
        assertNull(NativeHelper.getAd("topic_page_ads"));
    }
}
