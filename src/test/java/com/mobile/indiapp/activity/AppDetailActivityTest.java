package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.appdetail.AppDetailFragment;
import app.home.card.BaseTrackHolder;
import app.appdetail.ScreenshotViewerFragment;
import app.detail.cards.ScreenshotHolder;
import app.detail.tab.AppVersionsFragment;
import app.message.helper.ProcessState;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.AppDetailCommonActivity;
import com.mobile.indiapp.appdetail.activity.AppOldVersionsActivity;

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

/** The app detail page: opened from a deep link, it shows the store's app with its cards. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    private StoreServer server;
    private ActivityController<AppDetailActivity> controller;
    private ActivityController<? extends BaseActivity> viewer;

    @Before
    public void setUp() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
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
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < detail.tagGroup.getChildCount(); i++) {
            tags.add(((TextView) detail.tagGroup.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Productivity", "notes", "office", "writing"), tags);
        // the screenshots card: its first tile opens the viewer on the store's big screenshots
        RecyclerView strip = ((ScreenshotHolder) card(detail, 1)).screenshotsView;
        NetTestSupport.await(() -> strip.findViewHolderForAdapterPosition(0) instanceof ScreenshotHolder.ScreenshotViewHolder
                && ((ScreenshotHolder.ScreenshotViewHolder) strip.findViewHolderForAdapterPosition(0)).screenshotImage != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((ScreenshotHolder.ScreenshotViewHolder) strip.findViewHolderForAdapterPosition(0)).screenshotImage.performClick();

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppDetailCommonActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(AppDetailCommonActivity.TYPE_SCREENSHOTS, open.getIntExtra("key_type", 0));
        viewer = Robolectric.buildActivity(AppDetailCommonActivity.class, open).setup();
        ScreenshotViewerFragment shots = (ScreenshotViewerFragment) viewer.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);
        assertNotNull(shots.viewPager.getAdapter());
        assertEquals(server.catalogue.byId(1001).get("screenshots").getAsInt(), shots.viewPager.getAdapter().getCount());
    }

    @Test
    public void oldVersionsCardListsTheEarlierVersions() throws Exception {
        AppDetailFragment detail = openByLink();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        card(detail, 18).itemView.findViewById(R.id.oldVersions).performClick();

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppOldVersionsActivity.class.getName(), open.getComponent().getClassName());
        viewer = Robolectric.buildActivity(AppOldVersionsActivity.class, open).setup();
        AppVersionsFragment versions = (AppVersionsFragment) viewer.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);
        NetTestSupport.await(() -> !versions.versionList.isEmpty());
        // the current version and the catalogue's history
        assertEquals(1 + server.catalogue.byId(1001).getAsJsonArray("history").size(), versions.versionList.size());
    }

    /** Opens the page as a deep link does and waits for the store's app on it. */
    private AppDetailFragment openByLink() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nineapps://AppDetail?id=com.example.quicknotes"));
        controller = Robolectric.buildActivity(AppDetailActivity.class, link).setup();
        AppDetailActivity activity = controller.get();
        NetTestSupport.await(() -> {
            TextView title = activity.findViewById(R.id.tv_name);
            return title != null && "Quick Notes".contentEquals(title.getText());
        });
        return (AppDetailFragment) activity.detailFragment;
    }

    /**
     * The card of the given type, made and bound by the page's adapter as the list does (the list is
     * not scrolled: the last card, GuessLikeCard, fails to bind, see the report).
     */
    private static RecyclerView.ViewHolder card(AppDetailFragment detail, int type) throws Exception {
        NetTestSupport.await(() -> detail.adapter.findDataByType(type) != null);
        BaseTrackHolder holder = detail.adapter.createViewHolder(detail.recyclerView, type);
        detail.adapter.bindViewHolder(holder, detail.adapter.findPositionByType(type));
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        holder.itemView.layout(0, 0, 1080, holder.itemView.getMeasuredHeight());
        return holder;
    }
}
