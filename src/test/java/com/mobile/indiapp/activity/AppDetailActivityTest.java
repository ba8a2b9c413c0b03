/*
 * Tests open AppDetailActivity either from a deep-link intent or through startDetail as a list
 * does, then wait until the title shows the app's name from the server. From there they create and
 * bind the detail fragment's cards by view type through card(), as the list would. A click on a
 * card starts a sub page, whose intent is taken from the application shadow and built by
 * openSubPage. Each test clears the started-activity queue before its click, so
 * getNextStartedActivity returns the intent that click started. Controllers are kept in
 * controller, viewer and pages, and tearDown destroys them and removes the stored column-order
 * pref.
 */
package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.appdetail.AppDetailActionBar;
import app.appdetail.AppDetailFragment;
import app.appdetail.AppDetailOverlayFragment;
import app.appdetail.VideoDetailFragment;
import app.core2.AppPrefKeys;
import app.detail.cards.GameInfoSection;
import app.detail.cards.GuessLikeCard;
import app.detail.cards.TopSearchCard;
import app.detail.cards.VideoSection;
import app.detail.item.PullHeader;
import app.detail.tab.BraroRiaFragment;
import app.detail.tab.GameInformationFragment;
import app.home.list.DetailModuleAdapter;
import app.util2.PrefsStore;
import app.home.card.BaseTrackHolder;
import app.appdetail.ScreenshotViewerFragment;
import app.detail.cards.ScreenshotHolder;
import app.detail.tab.AppVersionsFragment;
import app.message.helper.ProcessState;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.AppDetailCommonActivity;
import com.mobile.indiapp.appdetail.activity.AppOldVersionsActivity;
import com.mobile.indiapp.appdetail.widget.PullRecyclerView;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.share.activity.ShareActivity;

import java.util.ArrayList;
import java.util.List;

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

/** The app detail page: opened from a deep link or a list, it shows the store's app with its cards. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    /**
     * The detail page of the current test, set by openByLink or openFromList.
     */
    private StoreServer server;
    private ActivityController<AppDetailActivity> controller;
    /**
     * A single sub page built directly by a test rather than through openSubPage.
     */
    private ActivityController<? extends BaseActivity> viewer;
    /**
     * Every sub page built through openSubPage or by a test, each destroyed in tearDown.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Set up with the application's package name before the server starts or any page is
        // built.
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> page : pages) {
            page.destroy();
        }
        // Removes the column order the game test stores, so later tests get the default card
        // order.
        PrefsStore.removeKey(RuntimeEnvironment.getApplication(), AppPrefKeys.appDetailColumnOrder);
        if (viewer != null) {
            viewer.destroy();
        }
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    @Test
    public void deepLinkShowsTheAppAndAScreenshotOpensTheViewer() throws Exception {
        AppDetailFragment detail = openByLink();
        // the header: the store's score (a 10-point scale, shown halved) and its category and tags
        assertEquals(server.catalogue.byId(1001).get("rateScore").getAsString(),
                ((TextView) detail.headerLayout.findViewById(R.id.tv_grade)).getText().toString());
        // Tag texts are collected in child order, so the assertion checks their order as well as
        // their content.
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < detail.tagGroup.getChildCount(); i++) {
            tags.add(((TextView) detail.tagGroup.getChildAt(i)).getText().toString());
        }
        // The category comes first, then the app's tags.
        assertEquals(List.of("Productivity", "notes", "office", "writing"), tags);
        assertEquals("Notebook Labs", ((TextView) detail.headerLayout.findViewById(R.id.tv_company)).getText().toString());
        // the screenshots card: its first tile opens the viewer on the store's big screenshots
        RecyclerView strip = ((ScreenshotHolder) card(detail, 1)).screenshotsView;
        // Screenshot tiles are bound asynchronously; the wait ends once the first holder exists
        // and has its image view.
        NetTestSupport.await(() -> strip.findViewHolderForAdapterPosition(0) instanceof ScreenshotHolder.ScreenshotViewHolder
                && ((ScreenshotHolder.ScreenshotViewHolder) strip.findViewHolderForAdapterPosition(0)).screenshotImage != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((ScreenshotHolder.ScreenshotViewHolder) strip.findViewHolderForAdapterPosition(0)).screenshotImage.performClick();

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppDetailCommonActivity.class.getName(), open.getComponent().getClassName());
        // key_type selects what the common page shows; 0 is read if the extra is missing.
        assertEquals(AppDetailCommonActivity.TYPE_SCREENSHOTS, open.getIntExtra("key_type", 0));
        viewer = Robolectric.buildActivity(AppDetailCommonActivity.class, open).setup();
        ScreenshotViewerFragment shots = (ScreenshotViewerFragment) viewer.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);
        assertNotNull(shots.viewPager.getAdapter());
        // The viewer's page count must equal the number of screenshots in the catalogue entry.
        assertEquals(server.catalogue.byId(1001).get("screenshots").getAsInt(), shots.viewPager.getAdapter().getCount());
    }

    @Test
    public void aPullHeaderSetOnTheListTakesItsFirstRow() throws Exception {
        AppDetailFragment detail = openByLink();
        View pullView = new View(RuntimeEnvironment.getApplication());
        // A header that never pulls and always reports being at the top, so only its placement is
        // tested.
        detail.recyclerView.setPullHeader(new PullHeader() {
            @Override public View getView() { return pullView; }
            @Override public void onPull(float delta) { }
            @Override public void onRelease() { }
            @Override public float getPullDistance() { return 0; }
            @Override public void onScroll(float delta) { }
            @Override public boolean isAtTop() { return true; }
        });
        RecyclerView.Adapter<RecyclerView.ViewHolder> list = PullRecyclerView.getWrapperAdapter(detail.recyclerView);
        // Creates and binds the holder for row 0 with row 0's own view type; getting the same view
        // back proves the header takes that row ahead of the cards.
        RecyclerView.ViewHolder pull = list.createViewHolder(detail.recyclerView, list.getItemViewType(0));
        list.bindViewHolder(pull, 0);
        assertSame(pullView, pull.itemView);
    }

    @Test
    public void oldVersionsCardListsTheEarlierVersions() throws Exception {
        AppDetailFragment detail = openByLink();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Card type 18 holds the oldVersions button.
        card(detail, 18).itemView.findViewById(R.id.oldVersions).performClick();

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppOldVersionsActivity.class.getName(), open.getComponent().getClassName());
        viewer = Robolectric.buildActivity(AppOldVersionsActivity.class, open).setup();
        AppVersionsFragment versions = (AppVersionsFragment) viewer.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);
        // The version list is filled asynchronously from the server.
        NetTestSupport.await(() -> !versions.versionList.isEmpty());
        // the current version and the catalogue's history
        assertEquals(1 + server.catalogue.byId(1001).getAsJsonArray("history").size(), versions.versionList.size());
    }

    @Test
    public void openedByPackageItsBarSharesTheAppAndOpensSearch() throws Exception {
        // Only the package name is given; the page fetches the rest, which the "Quick Notes" title
        // confirms.
        AppDetails listed = new AppDetails();
        listed.setPackageName("com.example.quicknotes");
        AppDetailFragment detail = openFromList(listed, "Quick Notes");

        // The fragment's presenter is the action bar holding the share and search buttons.
        AppDetailActionBar bar = (AppDetailActionBar) detail.getPresenter();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        bar.shareButton.performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The shared app carries the catalogue's publish id, though the list item gave only a
        // package name.
        assertEquals("1001", share.<AppDetails>getParcelableExtra("share_app_detail").getPublishId());
        bar.searchButton.performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

        // the search page it opens shows the store's top searches in their card
        ActivityController<SearchActivity> searchPage = Robolectric.buildActivity(SearchActivity.class, search).setup();
        pages.add(searchPage);
        DetailModuleAdapter results = searchPage.get().searchFragment.resultAdapter;
        // Card type 2 on the search page appears only once the server's data arrives.
        NetTestSupport.await(() -> results.findWrap(2) != null);
        RecyclerView.ViewHolder holder = results.createViewHolder(searchPage.get().searchFragment.listView, 2);
        // Binds at the index of the type-2 wrapper in wrappers, so the holder gets that wrapper's
        // list.
        results.bindViewHolder(holder, results.wrappers.indexOf(results.findWrap(2)));
        // The card's inner list shows every app in the wrapper's data.
        assertEquals(((List<?>) results.findWrap(2).data).size(),
                ((TopSearchCard) holder).appsView.getAdapter().getItemCount());
    }

    @Test
    public void descriptionOverlayShowsWhatsNewAndRequirements() throws Exception {
        // Card type 1 is the screenshots card; a click on its container opens the description
        // overlay.
        ScreenshotHolder shots = (ScreenshotHolder) card(openByLink(), 1);
        AppDetailOverlayFragment overlay = (AppDetailOverlayFragment) openSubPage(
                () -> shots.container.performClick(), AppDetailCommonActivity.TYPE_DESCRIPTION);
        assertEquals(server.catalogue.byId(1001).get("changelog").getAsString(), overlay.wordDetailView.getText().toString());
        assertEquals(server.catalogue.byId(1001).get("requirements").getAsString(), overlay.requirementsView.getText().toString());
    }

    @Test
    public void updatedTagOpensTheNewListOfItsRank() throws Exception {
        AppDetails listed = new AppDetails();
        listed.setPackageName("com.example.cricketscore");
        AppDetailFragment detail = openFromList(listed, "Cricket Score Live");
        // the catalogue marks the app updated yesterday (updateTimeType 2): its tag leads the header's tags
        NetTestSupport.await(() -> detail.tagGroup.getChildCount() > 0);
        TextView tag = (TextView) detail.tagGroup.getChildAt(0);
        // The exact label the header shows for the updated tag.
        assertEquals("Updated yesterday", tag.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tag.performClick();

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubNewActivity.class.getName(), open.getComponent().getClassName());
        pages.add(Robolectric.buildActivity(SubNewActivity.class, open).setup());
        // The new-list page queries the server when it is built; the wait is for that request.
        NetTestSupport.await(() -> !server.recorded("/v3/soft/newListSub").isEmpty());
        assertEquals("2", server.recorded("/v3/soft/newListSub").get(0).params.get("rankType"));
    }

    @Test
    public void gamePageCardsFollowTheConfiguredOrderAndOpenTheirLists() throws Exception {
        // the stored game order puts the special first, then the news, the beta build and the videos
        PrefsStore.putString(RuntimeEnvironment.getApplication(), AppPrefKeys.appDetailColumnOrder,
                "{\"gameOrder\":{\"desc\":90,\"label\":80,\"score\":70,\"recommend\":60,\"edit_recommend\":55,"
                        + "\"person\":50,\"beta\":40,\"special\":95,\"news\":85,\"video\":30,\"gift\":20}}");
        // a game as the store's lists give it, with its game style
        AppDetails listed = new com.google.gson.Gson().fromJson(
                server.catalogue.appJson(server.catalogue.byId(2001), server.baseUrl()), AppDetails.class);
        AppDetailFragment detail = openFromList(listed, "Street Racer");
        NetTestSupport.await(() -> detail.adapter.findDataByType(10) != null && detail.adapter.findDataByType(15) != null);

        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < detail.adapter.getItemCount(); i++) {
            int type = detail.adapter.getItemViewType(i);
            // Only these five card types are collected; the other cards are ignored.
            if (List.of(2, 9, 10, 15, 11).contains(type)) {
                order.add(type);
            }
        }
        // special, news, beta, videos, and the guess-you-like card last
        assertEquals(List.of(2, 10, 9, 15, 11), order);
        // Creates and binds every card in the list, so a card type that fails to bind fails the
        // test.
        for (int i = 0; i < detail.adapter.getItemCount(); i++) {
            card(detail, detail.adapter.getItemViewType(i));
        }
        // the special's card lists its apps after its "more" tile
        RecyclerView specialApps = card(detail, 2).itemView.findViewById(R.id.recycler_view);
        // The "more" tile plus one tile per app in the second special's appIds, e.g. 3 apps give 4
        // items.
        assertEquals(1 + server.catalogue.array("specials").get(1).getAsJsonObject().getAsJsonArray("appIds").size(),
                specialApps.getAdapter().getItemCount());
        assertEquals("Street Racer 1.9.0-beta",
                ((TextView) card(detail, 9).itemView.findViewById(R.id.beta_title)).getText().toString());
        // The guess-you-like card shows 4 apps.
        assertEquals(4, ((GuessLikeCard) card(detail, 11)).recyclerView.getAdapter().getItemCount());
        // the game's description overlay takes the game style's text colour in its section titles
        ScreenshotHolder shots = (ScreenshotHolder) card(detail, 1);
        AppDetailOverlayFragment overlay = (AppDetailOverlayFragment) openSubPage(
                () -> shots.container.performClick(), AppDetailCommonActivity.TYPE_DESCRIPTION);
        // The overlay's version title must use the color resource
        // detail_overlay_action_bar_bg_text_color.
        assertEquals(overlay.getResources().getColor(R.color.detail_overlay_action_bar_bg_text_color),
                ((TextView) overlay.getView().findViewById(R.id.version_title)).getCurrentTextColor());

        // the news card and the video card open the game's news and video lists
        GameInfoSection news = (GameInfoSection) card(detail, 10);
        // The news card holds one entry before its list page is opened.
        assertEquals(1, news.recyclerView.getAdapter().getItemCount());
        GameInformationFragment newsList = (GameInformationFragment) openSubPage(
                () -> news.itemView.findViewById(R.id.more).performClick(), AppDetailCommonActivity.TYPE_GAME_NEWS);
        // The news list loads asynchronously on the sub page.
        NetTestSupport.await(() -> !newsList.infoList.isEmpty());
        assertEquals("Street Racer 1.8.3", newsList.infoList.get(0).title);

        VideoSection videos = (VideoSection) card(detail, 15);
        BraroRiaFragment videoList = (BraroRiaFragment) openSubPage(
                () -> videos.itemView.findViewById(R.id.more).performClick(), AppDetailCommonActivity.TYPE_GAME_VIDEOS);
        NetTestSupport.await(() -> !videoList.videoList.isEmpty());
        assertEquals("Street Racer trailer", videoList.videoList.get(0).name);
        // The video's resource URL is built from the server's base URL and the game's id.
        assertEquals(server.baseUrl() + "/video/2001.wav", videoList.videoList.get(0).resourceUrl);
    }

    @Test
    public void gameVideoRowsOpenTheVideoPage() throws Exception {
        AppDetails listed = new com.google.gson.Gson().fromJson(
                server.catalogue.appJson(server.catalogue.byId(2001), server.baseUrl()), AppDetails.class);
        AppDetailFragment detail = openFromList(listed, "Street Racer");
        // The clip URL both video pages are expected to open.
        String clip = server.baseUrl() + "/video/2001.wav";
        // a video of the detail's video card, then one of the game's video list
        VideoSection videos = (VideoSection) card(detail, 15);
        // First through the video card on the detail page.
        tapFirstVideo(videos.recyclerView.getAdapter(), videos.recyclerView, clip);
        BraroRiaFragment videoList = (BraroRiaFragment) openSubPage(
                () -> videos.itemView.findViewById(R.id.more).performClick(), AppDetailCommonActivity.TYPE_GAME_VIDEOS);
        NetTestSupport.await(() -> videoList.adapter.getItemCount() > 0);
        // Then through the full list page the card's "more" opens, once it has rows.
        tapFirstVideo(videoList.adapter, videoList.recyclerView, clip);
    }

    /** Taps the list's first video as a user does: the video page opens on that clip. */
    private static void tapFirstVideo(RecyclerView.Adapter adapter, RecyclerView list, String clip) {
        // The first row is created with view type 0 and bound to position 0, as the list would do.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.itemView.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The click must start the video page with the clip in its "url" extra.
        assertNotNull(open);
        assertEquals(ContentCardVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(clip, open.getStringExtra("url"));
    }

    @Test
    public void descriptionAndPromoVideoOpenTheirPages() throws Exception {
        AppDetails listed = new AppDetails();
        listed.setPackageName("com.example.photoframe");
        AppDetailFragment detail = openFromList(listed, "Photo Frame Studio");
        ScreenshotHolder shots = (ScreenshotHolder) card(detail, 1);

        AppDetailOverlayFragment overlay = (AppDetailOverlayFragment) openSubPage(
                () -> shots.container.performClick(), AppDetailCommonActivity.TYPE_DESCRIPTION);
        // Here the overlay shows the description of catalogue entry 1002.
        assertEquals(server.catalogue.byId(1002).get("description").getAsString(),
                overlay.descriptionView.getText().toString());

        // the promo video is the first tile of the strip
        RecyclerView strip = shots.screenshotsView;
        // The promo tile is bound asynchronously, like the screenshots.
        NetTestSupport.await(() -> strip.findViewHolderForAdapterPosition(0) instanceof ScreenshotHolder.ScreenshotViewHolder
                && ((ScreenshotHolder.ScreenshotViewHolder) strip.findViewHolderForAdapterPosition(0)).screenshotImage != null);
        VideoDetailFragment video = (VideoDetailFragment) openSubPage(() -> ((ScreenshotHolder.ScreenshotViewHolder)
                strip.findViewHolderForAdapterPosition(0)).screenshotImage.performClick(), AppDetailCommonActivity.TYPE_VIDEO);
        // The video page loads the clip's HTML URL in its web view.
        assertEquals(server.baseUrl() + "/video/1002.html", shadowOf(video.webView).getLastLoadedUrl());
    }

    /** Opens the page as a list item does and waits for the store's app on it. */
    private AppDetailFragment openFromList(AppDetails listed, String title) throws Exception {
        // Zeroed before each open: the field is static, so it is not reset with the activity, and
        // a value left from an earlier call would stay.
        AppDetailActivity.lastClickTime = 0;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Started from the application context, so the application shadow records the intent.
        AppDetailActivity.startDetail(RuntimeEnvironment.getApplication(), listed, false, "1_0_0_0_0");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(AppDetailActivity.class, open).setup();
        AppDetailActivity activity = controller.get();
        // The name view may not exist yet while the page loads, hence the null check;
        // contentEquals compares against the view's CharSequence text.
        NetTestSupport.await(() -> {
            TextView name = activity.findViewById(R.id.tv_name);
            return name != null && title.contentEquals(name.getText());
        });
        return (AppDetailFragment) activity.detailFragment;
    }

    /** Runs the click, then builds the sub page it starts and returns that page's fragment. */
    private androidx.fragment.app.Fragment openSubPage(Runnable click, int type) {
        // Cleared first so the intent read after the click is the one this click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click.run();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppDetailCommonActivity.class.getName(), open.getComponent().getClassName());
        // The page type must match the type the caller expects before the page is built.
        assertEquals(type, open.getIntExtra("key_type", 0));
        ActivityController<AppDetailCommonActivity> page = Robolectric.buildActivity(AppDetailCommonActivity.class, open).setup();
        pages.add(page);
        // The fragment sits in fragment_content of the common page.
        return page.get().getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Opens the page as a deep link does and waits for the store's app on it. */
    private AppDetailFragment openByLink() throws Exception {
        // A deep link that names the app by its package.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nineapps://AppDetail?id=com.example.quicknotes"));
        controller = Robolectric.buildActivity(AppDetailActivity.class, link).setup();
        AppDetailActivity activity = controller.get();
        NetTestSupport.await(() -> {
            TextView title = activity.findViewById(R.id.tv_name);
            return title != null && "Quick Notes".contentEquals(title.getText());
        });
        return (AppDetailFragment) activity.detailFragment;
    }

    /** The card of the given type, made and bound by the page's adapter as the list does. */
    private static RecyclerView.ViewHolder card(AppDetailFragment detail, int type) throws Exception {
        // Waits until the adapter has data for the type, then creates the holder and binds it at
        // that type's position.
        NetTestSupport.await(() -> detail.adapter.findDataByType(type) != null);
        BaseTrackHolder holder = detail.adapter.createViewHolder(detail.recyclerView, type);
        detail.adapter.bindViewHolder(holder, detail.adapter.findPositionByType(type));
        // Width is exactly 1080 and height at most 1920, so inner lists can lay out and bind their
        // children.
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // Laid out at its measured height, which makes its child views ready for clicks and
        // lookups.
        holder.itemView.layout(0, 0, 1080, holder.itemView.getMeasuredHeight());
        return holder;
    }
}
