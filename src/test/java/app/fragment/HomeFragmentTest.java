package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.message.helper.ProcessState;
import app.sdk.setup.RemoteConfig;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.ContentCardVideoActivity;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.widget.ScollTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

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

/** The home tab: the first page of the home feed comes from the store and its specials' apps are listed. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private StoreServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // the ":worker" providers marked this one process a worker; the start's host marks it main again
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
        // done by the start's init tasks
        RemoteConfig.initRemoteConfig();
    }

    @After
    public void tearDown() {
        // the activity leaves the event bus, so later tests' events don't reach it
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void firstPageOfTheFeedListsTheSpecialsApps() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        HomeFragment home = (HomeFragment) activity.pagerAdapter.getCurrentFragment();
        NetTestSupport.await(() -> !home.appList.isEmpty());

        List<String> titles = new ArrayList<>();
        for (AppDetails app : home.appList) {
            titles.add(app.getTitle());
        }
        // page 1 holds the first two specials of the catalogue
        assertTrue(titles.toString(), titles.containsAll(List.of("Weather Now", "Quick Notes", "Temple Runner")));
        assertEquals("1", server.recorded("/api/appstore_api/page/home/").get(0).params.get("page"));
    }

    /** The feed's content cards (video, app, banner and avatar kinds) show their titles; the video card plays its clip. */
    @Test
    public void contentCardsShowAndTheVideoCardOpensItsClip() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment home = (HomeFragment) controller.get().pagerAdapter.getCurrentFragment();
        RecyclerView list = home.getView().findViewById(R.id.recycler);
        Set<String> texts = new HashSet<>();
        // the video card leads the feed; its title shows once its background has loaded
        NetTestSupport.await(() -> texts(list, texts).contains("Street Racer in two seconds"));
        list.findViewById(R.id.fl_content_card_media_container).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContentCardVideoActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url"), started.getStringExtra("url").endsWith("/video/2001.html"));

        // the other cards follow the specials; each title shows once its card's background has loaded, which may be after
        // the card has scrolled by: at the end the list is gone through again
        NetTestSupport.await(() -> {
            if (list.canScrollVertically(1)) {
                list.scrollBy(0, 200);
            } else {
                list.scrollToPosition(0);
            }
            return texts(list, texts).containsAll(List.of("Notes that keep up with you", "Forecasts for the week",
                    "Frame a photo in a minute", "By Studio Team"));
        });
    }

    /** The store's common config turns the banners on: they show the catalogue's banners and open their app. */
    @Test
    public void bannersShowWhenTheConfigTurnsThemOnAndOpenTheirApp() throws Exception {
        // as the splash does: the common config arrives and is read before the main screen
        app.util2.ConfigSyncHelper.syncConfig();
        NetTestSupport.await(() -> app.util2.PrefsStore.getBooleanFromAppPrefs(RuntimeEnvironment.getApplication(), "key_show_banner", false));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment home = (HomeFragment) controller.get().pagerAdapter.getCurrentFragment();
        NetTestSupport.await(() -> home.getView().findViewById(R.id.iv_banner) != null);
        com.mobile.indiapp.widget.BannerView banner = home.getView().findViewById(R.id.banner_view_home);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // once the ad stand-in's top banner ad has loaded it leads the banners (home_page_top_banner at 0), so each page
        // the pager holds is tapped: the catalogue's banners open their app's detail link, the first one the racer's
        ViewGroup pages = banner.getViewPager();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getData() != null) {
                assertEquals(com.mobile.indiapp.activity.AppDetailActivity.class.getName(),
                        RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0).activityInfo.name);
                opened.add(started.getData().getQueryParameter("id"));
            }
        }
        assertTrue(opened.toString(), opened.contains("com.example.game.racer"));
    }

    /** Once the must-have dialog has shown and closed, the portal's timing pop-up comes up on the home screen. */
    @Test
    public void timingPopUpShowsAfterTheMustHaveDialog() throws Exception {
        app.util2.ConfigSyncHelper.syncConfig();
        NetTestSupport.await(() -> app.update.PortalConfigManager.getInstance().getNineNineConfig() != null
                && app.update.PortalConfigManager.getInstance().getNineNineConfig().getTimingDialogSwitch() > 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        com.mobile.indiapp.biz.musthave.bean.MustHaveBean[] bean = new com.mobile.indiapp.biz.musthave.bean.MustHaveBean[1];
        app.net.request.MustHaveRequest.create("/app.mustHaveColumns", 0, Integer.MAX_VALUE, new app.net.BaseRequest.Callback() {
            @Override
            public void onResponseSuccess(Object result, Object request, boolean fromCache) {
                bean[0] = (com.mobile.indiapp.biz.musthave.bean.MustHaveBean) result;
            }

            @Override
            public void onResponseFailure(Exception e, Object request) {
            }
        }).send();
        NetTestSupport.await(() -> bean[0] != null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), com.mobile.indiapp.biz.musthave.dialog.MustHaveDialog.class)
                .putExtra("KEY_MUST_HAVE_BEAN", bean[0]);
        Robolectric.buildActivity(com.mobile.indiapp.biz.musthave.dialog.MustHaveDialog.class, open).setup().pause().stop().destroy();
        NetTestSupport.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.ui.widget.TimingDialog);
        android.app.Dialog pop = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        assertEquals("Fans Week", ((TextView) pop.findViewById(R.id.title_1)).getText().toString());
    }

    /**
     * The feedback card's scrolling text (from the card's layout): the first item shows its markup as the later ones
     * do, a style set after it is made reaches both texts, and it ticks only while on the window.
     */
    @Test
    public void feedbackScrollTextShowsMarkupTakesItsStyleAndStopsOffTheWindow() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View card = LayoutInflater.from(activity).inflate(R.layout.feedback_item_layout, content, false);
        ScollTextView text = card.findViewById(R.id.tv_feedback_scroll);
        content.addView(card);
        text.setData(List.of("<b>Thanks</b> for the likes", "Rate us"));
        TextView shown = (TextView) text.getCurrentView();
        assertEquals("Thanks for the likes", shown.getText().toString());
        text.setTextColor(Color.RED);
        text.setGravity(Gravity.CENTER);
        for (int i = 0; i < text.getChildCount(); i++) {
            assertEquals(Color.RED, ((TextView) text.getChildAt(i)).getCurrentTextColor());
            assertEquals(Gravity.CENTER, ((TextView) text.getChildAt(i)).getGravity());
        }

        // the next item is due while the text is on the window; taken off (its row or screen gone) nothing stays due,
        // and put back it goes on
        assertTrue(text.handler.hasMessages(0));
        content.removeView(card);
        assertFalse(text.handler.hasMessages(0));
        content.addView(card);
        assertTrue(text.handler.hasMessages(0));
    }

    /** In a right-to-left language a special card's centered row of apps stays centered. */
    @Test
    public void specialCardRowStaysCenteredRightToLeft() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            View card = LayoutInflater.from(controller.get()).inflate(R.layout.item_home_special_unit, null, false);
            ViewGroup row = (ViewGroup) card.findViewById(R.id.fl_card_1).getParent();
            row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, 1000, row.getMeasuredHeight());
            int left = 1000;
            int right = 0;
            for (int i = 0; i < row.getChildCount(); i++) {
                left = Math.min(left, row.getChildAt(i).getLeft());
                right = Math.max(right, row.getChildAt(i).getRight());
            }
            assertTrue(left + ".." + right, left > 0 && Math.abs(left - (1000 - right)) <= 1);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Adds the texts shown under view to out. */
    private static Set<String> texts(View view, Set<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
