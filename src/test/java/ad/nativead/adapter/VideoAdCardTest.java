/*
 * Drives video ads from a local test server into the big ad card. setUp starts the server,
 * initialises the ad SDK and waits for the Tools placement. showBigCard builds a host activity
 * whose content is a FrameLayout acting as the list, creates the card holder, binds a one-ad
 * AppSpecial and runs the main looper. The two home tests take a cached ad for the home big card
 * slot and check where its player sits and what state it reaches. The third loads a flow video ad
 * for SLOT and follows a tap into AdVideoDetailActivity and back. Every controller built goes into
 * built so tearDown destroys them all before stopping the server.
 */
package ad.nativead.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ad.popup.AdLoader;
import app.ads.AdSdkInitializer;
import app.base.core.service.locator.ServiceLocator;

import com.fennovo.ad.api.video.detail.AdVideoDetailActivity;
import com.gamefun.apk2v.R;
import com.ixnobex.library.player.MediaPlayerCore;
import com.ixnobex.library.player.surface.VideoTextureView;
import com.ixnobex.feature.ad.mediator.publish.ISPAdManager;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.prinerel.ad.viewholder.AdSingleBigCardViewHolder;

import java.time.Duration;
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
import org.robolectric.android.controller.ActivityController;

import stubs.server.StoreServer;

/**
 * A video ad from the ad server stand-in in a list's big ad card: bound by the card's holder with
 * its player in the card, and a tap on it opens the full-screen video page for that ad, which takes
 * the player over and hands it back to the card on back; a home big card plays its video in the
 * native player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdCardTest {

    private static final String SLOT = "Tools_page_native_ads";

    private StoreServer server;
    /**
     * Filled by showBigCard and the flow test, and emptied of live activities by tearDown.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
        AdSdkInitializer.init(RuntimeEnvironment.getApplication());
        ISPAdManager manager = ServiceLocator.get(ISPAdManager.class);
        NetTestSupport.await(() -> manager.havePlacement(SLOT));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : built) {
            controller.destroy();
        }
        server.stop();
    }

    @Test
    public void homeBigCardPlaysTheVideoInTheNativePlayer() throws Exception {
        // the home list's big card ads are asked for with native video, and the next load takes them from the cache
        AdLoader.loadAds("home_page_bigcard_ads", "", null, null);
        // loadAds fills the cache asynchronously; takeCachedAd then returns an ad from it, and the
        // instanceof check guards the casts below.
        NetTestSupport.await(() -> AdLoader.hasCachedAds("home_page_bigcard_ads"));
        AppDetails ad = AdLoader.takeCachedAd("home_page_bigcard_ads");
        assertTrue(ad.getAdData() instanceof NativeVideoAdObject);

        AdSingleBigCardViewHolder holder = showBigCard(ad);

        // the card's media holds the native player (1004) with the ad's clip as the store serves it
        MediaPlayerCore player = ((NativeVideoAdObject) ad.getAdData()).player.getPlayer();
        // isInside walks up the parents, so the player may sit at any depth under the media frame.
        assertTrue(isInside(player, holder.itemView.findViewById(R.id.ad_media)));
        assertEquals(1004, player.getPlayerType());
        // Only the first media URL is checked: the server's base URL, then /video/, digits and
        // .wav.
        assertTrue(player.getMediaUrl()[0].matches(server.baseUrl() + "/video/\\d+\\.wav"));

        // the list binds the card again (its data changed): the media keeps the ad's image beside the player
        AppSpecial card = new AppSpecial();
        // A fresh AppSpecial holding the same ad, bound to the same holder, mimics the list
        // rebinding the card.
        card.setApps(new ArrayList<>(List.of(ad)));
        holder.bindSpecialCard(card, "1001_0_0_0_0", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isInside(holder.itemView.findViewById(R.id.ad_image), holder.itemView.findViewById(R.id.ad_media)));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = host.AppHost.DeviceAudioTrack.class)
    public void homeBigCardVideoPausesWhileItsCardIsHiddenAndPlaysWhenShown() throws Exception {
        AdLoader.loadAds("home_page_bigcard_ads", "", null, null);
        NetTestSupport.await(() -> AdLoader.hasCachedAds("home_page_bigcard_ads"));
        AppDetails ad = AdLoader.takeCachedAd("home_page_bigcard_ads");
        NativeVideoAdObject video = (NativeVideoAdObject) ad.getAdData();
        AdSingleBigCardViewHolder holder = showBigCard(ad);
        // The next line calls onSurfaceTextureAvailable itself on the player's first child, cast
        // to VideoTextureView, handing it a new 320 by 180 surface so playback can start.
        MediaPlayerCore player = video.player.getPlayer();
        ((VideoTextureView) player.getChildAt(0)).onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // Polls at most 1500 times: each pass advances the main looper 10 ms and sleeps 10 ms of
        // real time for work off that looper. The loop stops once the player reports 3, and the
        // assert fails if it never does.
        for (int i = 0; i < 1500 && player.getCurrState() != 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(3, player.getCurrState());

        // the card's impression check: hidden, then shown again
        holder.itemView.setVisibility(android.view.View.INVISIBLE);
        // checkImpression is called directly after each visibility change: hidden, the player must
        // report 4, and shown again, 3.
        video.nativeAd.checkImpression(video.nativeAd.adView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, player.getCurrState());
        holder.itemView.setVisibility(android.view.View.VISIBLE);
        video.nativeAd.checkImpression(video.nativeAd.adView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, player.getCurrState());
    }

    /** The home list's big card, shown and bound with the ad as the list binds it. */
    private AdSingleBigCardViewHolder showBigCard(AppDetails ad) {
        // Each call builds its own host activity, registered for teardown.
        ActivityController<Activity> hostController = Robolectric.buildActivity(Activity.class).setup();
        built.add(hostController);
        FrameLayout list = new FrameLayout(hostController.get());
        hostController.get().setContentView(list);
        AdSingleBigCardViewHolder holder = AdSingleBigCardViewHolder.Companion.createCard(hostController.get().getLayoutInflater(), list, null);
        list.addView(holder.itemView);
        AppSpecial card = new AppSpecial();
        card.setApps(new ArrayList<>(List.of(ad)));
        holder.bindSpecialCard(card, "1001_0_0_0_0", 0);
        shadowOf(Looper.getMainLooper()).idle();
        return holder;
    }

    private static boolean isInside(android.view.View view, android.view.View group) {
        // Recursion ends when the view is null, equals the group, or has a parent that is not a
        // View. Example: a player inside a FrameLayout inside ad_media returns true on the second
        // step.
        return view != null && (view == group || view.getParent() instanceof android.view.View && isInside((android.view.View) view.getParent(), group));
    }

    @Test
    public void videoCardOpensTheFullScreenPage() throws Exception {
        AtomicReference<List<? extends AppDetails>> loaded = new AtomicReference<>();
        // Unlike the home tests, this load passes no request params and gets its ads through the
        // callback.
        AdLoader.loadAdWithCallback(SLOT, null, (id, ads) -> loaded.set(ads));
        NetTestSupport.await(() -> loaded.get() != null);
        AppDetails ad = loaded.get().get(0);
        assertTrue(ad.getAdData() instanceof FlowVideoAdObject);

        ActivityController<Activity> hostController = Robolectric.buildActivity(Activity.class).setup();
        built.add(hostController);
        Activity activity = hostController.get();
        FrameLayout list = new FrameLayout(activity);
        activity.setContentView(list);
        AdSingleBigCardViewHolder holder = AdSingleBigCardViewHolder.Companion.createCard(activity.getLayoutInflater(), list, null);
        list.addView(holder.itemView);
        AppSpecial card = new AppSpecial();
        // The title is set so the header_title check has known text.
        card.setTitle("Sponsored");
        List<AppDetails> apps = new ArrayList<>();
        apps.add(ad);
        card.setApps(apps);
        holder.bindSpecialCard(card, "1001_0_0_0_0", 0);
        shadowOf(Looper.getMainLooper()).idle();

        TextView headline = holder.itemView.findViewById(R.id.ad_headline);
        assertEquals("Sponsored", ((TextView) holder.itemView.findViewById(R.id.header_title)).getText().toString());
        assertFalse(headline.getText().toString().isEmpty());
        FlowVideoAdObject video = (FlowVideoAdObject) ad.getAdData();
        assertNotNull(video.player);

        // The headline click starts an activity that Robolectric only records. The test takes that
        // intent and builds AdVideoDetailActivity from it by hand.
        headline.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(AdVideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<AdVideoDetailActivity> pageController = Robolectric.buildActivity(AdVideoDetailActivity.class, opened).setup();
        built.add(pageController);
        AdVideoDetailActivity page = pageController.get();
        assertFalse(page.isFinishing());
        // The page must hold the very ad object behind the card.
        assertEquals(ad.getAdData().getOriginalAd(), page.adObject);
        // the card's player moves into the full-screen page and plays there
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the controller's player must be a child of the page's videoGroup.
        assertEquals(page.videoGroup, page.adController.getPlayer().getParent());

        // back hands the player to the card again
        page.onBackPressed();
        // Advancing 400 ms lets the delayed back handling run; the page is then finishing and the
        // player is back under the controller's container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(page.isFinishing());
        assertEquals(page.adController.container, page.adController.getPlayer().getParent());
    }
}
