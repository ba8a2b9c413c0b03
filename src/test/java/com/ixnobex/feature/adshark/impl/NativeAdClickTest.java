/*
 * Tests place a NativeAd on a real view and check its callbacks and the tracking requests the
 * server records. Each ad is built from the server's ad JSON, parsed with Gson, and given the
 * action under test. It is then registered on a FrameLayout set as the activity's content. The
 * listener appends impression and click events in order and keeps the download URL. Tracking
 * requests arrive asynchronously, so tests poll for them with waitFor, while tracked counts them
 * by the ad's imp_id.
 */
package com.ixnobex.feature.adshark.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.ixnobex.feature.ad.plugin.AdPluginObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StoreServer;

/**
 * An ad from the ad server stand-in shown in a view: its impression once it is on screen, and a
 * click reported to its trackers and routed by its action (download, browser).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdClickTest {

    /**
     * Started directly with StoreServer.start, which supplies both the ad JSON and the tracking
     * endpoints.
     */
    private StoreServer server;
    private ActivityController<Activity> built;
    private Activity activity;
    /**
     * Ordered log of "impression" and "click" entries, compared as a whole list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Stays null unless onAdNeedDownload fires, which the browser test relies on.
     */
    private String downloadUrl;

    /**
     * Only the impression, click and download callbacks record anything; the rest are ignored.
     */
    private final NativeAdListener listener = new NativeAdListener() {
        @Override
        public void onAdLoadFailed(int code, String error) {
        }

        @Override
        public void onAdLoaded(List<AdPluginObject> ads) {
        }

        @Override
        public void onAdClick(AdPluginObject ad) {
            events.add("click");
        }

        @Override
        public void onAdClosed(AdPluginObject ad) {
        }

        @Override
        public void onAdImpression(AdPluginObject ad) {
            events.add("impression");
        }

        @Override
        public void onAdNeedDownload(AdPluginObject ad, String url) {
            downloadUrl = url;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StoreServer.start();
        built = Robolectric.buildActivity(Activity.class).setup();
        activity = built.get();
    }

    @After
    public void tearDown() {
        built.destroy();
        server.stop();
    }

    /**
     * Built from the first catalogue app, unit "u1" and request "req1"; the action is overwritten
     * so one ad JSON serves every routing case.
     */
    private AdPluginObject houseAd(String action) {
        AdPluginObject ad = new Gson().fromJson(
                server.ads.ad(server.catalogue.apps.get(0), "u1", "req1", server.baseUrl()), AdPluginObject.class);
        ad.action = action;
        return ad;
    }

    private FrameLayout shownView(NativeAd nativeAd, AdPluginObject ad) {
        FrameLayout view = new FrameLayout(activity);
        // The view is attached before registerView, and idling the main looper runs posted work so
        // the on-screen impression happens before this returns.
        activity.setContentView(view);
        nativeAd.registerView(ad, view, null);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 seconds, then asserts once more, so a success on the
     * last check still passes.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Only requests whose imp_id matches this ad are counted.
     */
    private int tracked(String kind, AdPluginObject ad) {
        int n = 0;
        for (StoreServer.Recorded r : server.recorded("/api/tracker/tracking/" + kind)) {
            if (ad.getImp_id().equals(r.params.get("imp_id"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void shownApkAdReportsImpressionOnceAndClickAsksForDownload() throws Exception {
        AdPluginObject ad = houseAd(AdPluginObject.ACTION_APK);
        NativeAd nativeAd = new NativeAd(activity, listener);
        FrameLayout view = shownView(nativeAd, ad);

        view.performClick();

        waitFor(() -> tracked("imp", ad) == 1 && tracked("click", ad) == 1);
        // The impression must be logged before the click.
        assertEquals(List.of("impression", "click"), events);
        assertEquals(ad.getLink(), downloadUrl);
    }

    @Test
    public void browserAdOpensItsLink() throws Exception {
        AdPluginObject ad = houseAd(AdPluginObject.ACTION_BROWSER);
        NativeAd nativeAd = new NativeAd(activity, listener);

        shownView(nativeAd, ad).performClick();

        // A browser ad starts its ACTION_VIEW intent at once, so it is read without waiting, and
        // no download is asked for.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(ad.getLink()), opened.getData());
        assertNull(downloadUrl);
    }

    @Test
    public void secondClickWithinTheIntervalIsDropped() throws Exception {
        AdPluginObject ad = houseAd(AdPluginObject.ACTION_APK);
        NativeAd nativeAd = new NativeAd(activity, listener);
        FrameLayout view = shownView(nativeAd, ad);

        view.performClick();
        // Two clicks back to back, the second inside the click interval.
        view.performClick();

        waitFor(() -> tracked("click", ad) >= 1);
        // The extra 200 ms gives a late second report time to arrive before the count must still
        // be exactly one.
        Thread.sleep(200);
        assertEquals(1, tracked("click", ad));
        assertEquals(1, events.stream().filter("click"::equals).count());
    }
}
