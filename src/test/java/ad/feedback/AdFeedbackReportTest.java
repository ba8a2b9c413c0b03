/*
 * Exercises ad choices end to end against a local test server. setUp starts the server,
 * initialises the ad SDK and blocks until the search-results placement exists. The test loads an
 * ad for that slot with a keyword, renders it into the big card layout, then clicks through the
 * feedback icon, its popup and the report dialog. Finally it reads the first request the server
 * recorded on the report path. built and server are shared with tearDown, which destroys the
 * activity and stops the server.
 */
package ad.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.ad.popup.AdLoader;
import app.ads.AdSdkInitializer;
import app.base.core.service.locator.ServiceLocator;

import com.fennovo.ad.api.feedback.AdFeedbackIconView;
import com.gamefun.apk2v.R;
import com.google.gson.JsonObject;
import com.ixnobex.feature.ad.mediator.publish.ISPAdManager;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.RequestParams;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.mobile.indiapp.bean.AppDetails;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AdServer;
import stubs.server.StoreServer;

/**
 * Ad choices: a shown ad carries the feedback icon in its media frame; reporting it with the
 * default reason sends the report, with the ad's request and campaign, to the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFeedbackReportTest {

    private static final String SLOT = "search_result_page_ads";

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
        AdSdkInitializer.init(RuntimeEnvironment.getApplication());
        ISPAdManager manager = ServiceLocator.get(ISPAdManager.class);
        // Waiting here means the load in the test runs only once the manager knows the slot.
        NetTestSupport.await(() -> manager.havePlacement(SLOT));
    }

    private ActivityController<Activity> built;

    @After
    public void tearDown() {
        // built is still null when the test fails before building its activity.
        if (built != null) {
            built.destroy();
        }
        server.stop();
    }

    @Test
    public void reportFromTheAdChoicesIconReachesTheAdServer() throws Exception {
        AtomicReference<List<? extends AppDetails>> loaded = new AtomicReference<>();
        // The keyword goes in through the request map, and the callback stores the loaded list so
        // the await below can poll for it. The first ad's original object gives the request and
        // campaign ids the report must carry.
        AdLoader.loadAdWithCallback(SLOT, new RequestParams.Builder().addRequestMap("keyword", "notes").build(),
                (id, ads) -> loaded.set(ads));
        NetTestSupport.await(() -> loaded.get() != null);
        AppDetails app = loaded.get().get(0);
        AdPluginObject ad = (AdPluginObject) app.getAdData().getOriginalAd();

        built = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = built.get();
        View card = activity.getLayoutInflater().inflate(R.layout.item_ad_single_big_card, null);
        activity.setContentView(card);
        app.getAdData().show(activity, (NativeAdView) card.findViewById(R.id.ad_view));
        // Runs the work posted to the main looper by show, so the icon is in the media frame
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup media = card.findViewById(R.id.ad_media);
        // The feedback icon is expected as the media frame's last child, on top of the media.
        View icon = media.getChildAt(media.getChildCount() - 1);
        assertTrue(icon instanceof AdFeedbackIconView);
        icon.performClick();
        // The popup is the latest one the application shadow saw, the one opened by the icon
        // click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.tv_report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is submitted without choosing a reason, so the report carries the default,
        // checked below as report_type "2" and sub_report_type "0".
        dialog.findViewById(R.id.btn_submit).performClick();

        // The report is sent off the test thread, so the test polls until the server has at least
        // one request on the report path; requestFields turns that request's params into JSON
        // fields.
        NetTestSupport.await(() -> !server.recorded(AdServer.AD_REPORT_PATH).isEmpty());
        JsonObject report = AdServer.requestFields(server.recorded(AdServer.AD_REPORT_PATH).get(0).params);
        assertEquals("2", report.get("report_type").getAsString());
        assertEquals("0", report.get("sub_report_type").getAsString());
        assertEquals(ad.getReq_id(), report.get("reqid").getAsString());
        assertEquals(ad.getCampaign_id(), report.get("campaign_id").getAsString());
    }
}
