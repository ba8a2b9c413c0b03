/*
 * Shows a paged, pull-to-refresh list of apps or games, where the two nested subclasses pick the
 * category string that drives the request, the tracking prefix and ad placement. Loading starts in
 * onFirstShow, onRetry, onLoadMore or a refresh and goes through loadData to AppOrGameListRequest.
 * The result comes back in onResponseSuccess or onResponseFailure, which merge pages into appList
 * and hand it to the RecommendAppAdapter. The page counter, the loaded flag and shuffleNext are
 * shared state: page is the next page to request and only advances on a non-empty response. The
 * fragment is on the EventBus between onCreate and onDestroy, so NetworkState events can rerun app
 * replacement on the held list.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ad.popup.AdListUtils;
import app.ad.popup.AdLoader;
import app.home.list.RecommendAppAdapter;
import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.net.request.AppOrGameListRequest;
import app.stat2.StatisticsManager;
import app.task.NetworkState;
import app.ui.widget.DividerItemDecoration;
import app.util2.AppReplacer;
import app.util2.NetworkUtils;
import app.util2.SystemUtils;
import app.storage.prefs.ScreenUtils;

import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;
import com.mobile.indiapp.activity.SubNewActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.widget.xrecycler.ArrowRefreshHeader;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.gamefun.apk2v.R;

public abstract class AppListFragment extends BaseAppFragment implements XRecyclerView.LoadingListener, BaseRequest.Callback<List<AppDetails>>, ArrowRefreshHeader.OnHeaderClickListener {
    public RecommendAppAdapter adapter;
    public FragmentActivity activity;
    public List<AppDetails> appList = new ArrayList();
    /**
     * Stays false until the first pull-to-refresh, which onRefresh absorbs without loading. Once
     * it is true, a page-1 success also runs scheduleReloads.
     */
    public boolean loaded;
    /**
     * Next page to request, one-based. onResponseSuccess raises it only when a non-empty list
     * arrives, so onLoadMore and a retry after failure ask for the same value again.
     */
    public int page = 1;
    public com.bumptech.glide.RequestManager requestManager;
    public XRecyclerView xRecyclerView;
    /**
     * Set by onRefresh and cleared by the next non-empty response, so only the first page after a
     * refresh is shuffled.
     */
    public boolean shuffleNext;

    public static class AppList extends AppListFragment {
        @Override
        public String getPageType() {
            return "app";
        }
    }

    public static class GameList extends AppListFragment {
        @Override
        public String getPageType() {
            return "game";
        }
    }

    /**
     * Returns "app" or "game" in the nested subclasses. The tracking prefix, ad category, request,
     * report URLs and adapter sub-page tag are all derived from it.
     */
    public abstract String getPageType();

    public boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public void onRetry() {
        loadData(false);
        showLoading();
    }

    /**
     * Any other page type yields null, which then becomes the adapter's source tag.
     */
    public final String getTrackPrefix() {
        String pageType = getPageType();
        if ("app".equals(pageType)) {
            return "6_3_1_0_";
        }
        if ("game".equals(pageType)) {
            return "6_3_2_0_";
        }
        return null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_list, null);
    }

    @Override
    public void onVisible(Bundle bundle) {
        super.onVisible(bundle);
        RecommendAppAdapter recommendAppAdapter = this.adapter;
        if (recommendAppAdapter != null) {
            recommendAppAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ad slots are indexed from zero by page - 1. onResponseSuccess calls this before incrementing
     * page, so the first page uses slot 0 and the second uses slot 1. The slot's remote config
     * value, the category (soft for apps, game otherwise) and the accumulated appList go to
     * AdLoader. The returned ads get the list's batch id and are then inserted into the given list
     * by AdListUtils.
     */
    public final void addAds(List<AppDetails> list) {
        List ads = AdLoader.fetchAds("games/apps_new_page_ads", TextUtils.equals(getPageType(), "app") ? "soft" : "game", AdRemoteConfigManager.INSTANCE.getConfigValue("games/apps_new_page_ads", this.page - 1), this.appList);
        AdListUtils.applyBatchId(list, ads);
        AdListUtils.insertAds("games/apps_new_page_ads", list, ads, this.page - 1);
    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }

    @Override
    public void onHeaderClick(View view) {
        // Opens the sub-page at 1 for this category, then resets the refresh header and reports
        // action 2.
        SubNewActivity.start(this.activity, getPageType(), 1);
        this.xRecyclerView.getRefreshHeader().reset();
        reportActionEvent(2);
    }

    @Override
    public void onRefresh() {
        // The very first pull only completes the refresh indicator, marks loaded and reports
        // action 1; no request is sent.
        if (!this.loaded) {
            this.xRecyclerView.refreshComplete();
            this.loaded = true;
            reportActionEvent(1);
            return;
        }
        // Later pulls restart from page 1 with clearCache set, and flag the next response for
        // shuffling.
        this.page = 1;
        this.shuffleNext = true;
        this.xRecyclerView.setRefreshProgressStyle(-1);
        loadData(true);
    }

    public final void reportActionEvent(int action) {
        String formatUrl = SubNewActivity.formatUrl("156_0_{category}_0_{action}", getPageType(), null, Integer.valueOf(action));
        StatisticsManager instance = StatisticsManager.getInstance();
        instance.report("10001", formatUrl);
    }

    public final void reportPageEvent() {
        String formatUrl = SubNewActivity.formatUrl("156_1_{category}_0_1", getPageType(), null, null);
        StatisticsManager instance = StatisticsManager.getInstance();
        instance.report("10001", formatUrl);
    }

    public final void loadData(boolean clearCache) {
        // The call is registered with the canceller obtained for this fragment; its result arrives
        // through this class's Callback methods.
        okhttp3.Call call = AppOrGameListRequest.create(this, this.page, getPageType(), clearCache).send();
        RequestCanceller.from(this).bindCancel(call);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestManager = com.bumptech.glide.Glide.with(this);
        this.activity = getActivity();
        setHasHeader(true);
        // Paired with the unregister in onDestroy; without it onReplaceAppsEvent receives nothing.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onReplaceAppsEvent(NetworkState networkState) {
        // Reruns cached-app replacement over the whole accumulated list and redraws only if
        // something was replaced.
        filterAndRefresh(this.appList, true, true);
    }

    public final void filterAndRefresh(List<AppDetails> list, boolean refresh, boolean report) {
        // The adapter is notified only when refresh is requested, AppReplacer reports a
        // replacement and the adapter exists. The report flag and the fixed "3" go straight to
        // AppReplacer.
        boolean replaceWithCachedApps = AppReplacer.replaceWithCachedApps(list, report, "3");
        if (refresh && replaceWithCachedApps && this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResponseFailure(Exception exception, Object requestId) {
        // page is left unchanged because it only advances on success, so a retry or the next
        // load-more asks for the same page. On page 1, current connectivity decides between the
        // empty view and the net-error view.
        if (SystemUtils.isFragmentAlive(this)) {
            if (1 == this.page) {
                this.xRecyclerView.refreshComplete();
                if (NetworkUtils.isNetworkAvailable(this.activity)) {
                    showEmpty();
                } else {
                    showNetError();
                }
            } else {
                this.xRecyclerView.loadMoreComplete(false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onContentCreated(View view, Bundle bundle) {
        // The null check keeps the list setup to a single pass if content is created again for
        // this instance.
        if (this.xRecyclerView == null) {
            this.xRecyclerView = view.findViewById(R.id.recycler_view_common);
            this.xRecyclerView.setRefreshProgressStyle(1);
            this.xRecyclerView.setLoadingListener(this);
            this.xRecyclerView.getRefreshHeader().setHeaderClickListener(this);
            final int dp2px = ScreenUtils.dp2px(getContext(), 16.0f);
            this.xRecyclerView.addItemDecoration(new DividerItemDecoration(8, new DividerItemDecoration.SpacingProvider() {
                @Override
                public int getSpacing(int direction, int position) {
                    // Only the first position gets a 16dp gap; every other position gets 0.
                    return position == 0 ? dp2px : 0;
                }
            }));
            this.xRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
            this.adapter = new RecommendAppAdapter(this.activity, this.requestManager, this.getTrackInfo());
            this.adapter.setSourceTag(getTrackPrefix());
            this.xRecyclerView.setAdapter(this.adapter);
            showLoading();
        }
    }


    @Override
    public void onFirstShow(Bundle bundle) {
        super.onFirstShow(bundle);
        // A list kept from earlier gets ads again and is shown directly. Otherwise the first
        // request is sent, and the loading view stays until a response arrives.
        if (this.appList == null || this.appList.isEmpty()) {
            loadData(false);
            return;
        }
        addAds(this.appList);
        this.adapter.setApps(this.appList);
        this.adapter.setSubPageTag(getPageType());
        showContent();
    }

    @Override
    public void onResponseSuccess(List<AppDetails> list, Object requestId, boolean fromCache) {
        if (SystemUtils.isActivityAlive(this.activity)) {
            // Captured before page is incremented below, so the matching completion call is made
            // at the end.
            boolean firstPage = 1 == this.page;
            if (list != null) {
                if (list.isEmpty()) {
                    // An empty list means no further pages. page stays put, and the existing
                    // appList is shown, or the empty view if appList has nothing.
                    this.xRecyclerView.noMoreLoading();
                } else {
                    // Replacement runs on the new list before it is merged. With refresh true, the
                    // adapter is notified while it still holds the old data.
                    filterAndRefresh(list, true, false);
                    if (this.page == 1) {
                        // Page 1 replaces the list rather than appending, which is how a refresh
                        // discards earlier pages.
                        this.appList.clear();
                    }
                    if (this.shuffleNext) {
                        this.shuffleNext = false;
                        Collections.shuffle(list);
                    }
                    addAds(list);
                    this.appList.addAll(list);
                    // Example: page 1 with 20 apps clears appList, inserts ads, appends them and
                    // leaves page at 2 for the next load-more.
                    this.page++;
                }
            }
            if (!this.appList.isEmpty()) {
                this.adapter.setApps(this.appList);
                this.adapter.setSubPageTag(getPageType());
                // page is 2 only right after a first-page success, so this runs for any page-1
                // success once a pull has set loaded.
                if (this.page == 2 && this.loaded) {
                    scheduleReloads();
                }
                showContent();
            } else {
                showEmpty();
            }
            if (firstPage) {
                this.xRecyclerView.refreshComplete();
            } else {
                this.xRecyclerView.loadMoreComplete(true);
            }
        }
    }

    /**
     * Switches the adapter's header type to 2 after 1.5 s and restores it after 3 s, both posted
     * on the main handler. The page event is reported immediately. Both delays count from this
     * call, so the changed header shows for 1.5 s.
     */
    public final void scheduleReloads() {
        BaseApplication.postToMainHandlerDelayed(new Runnable() {

            @Override
            public void run() {
                AppListFragment.getAppAdapter(AppListFragment.this).setHeaderType(2);
            }
        }, 1500L);
        reportPageEvent();
        BaseApplication.postToMainHandlerDelayed(new Runnable() {

            @Override
            public void run() {
                AppListFragment.getAppAdapter(AppListFragment.this).resetHeaderType();
            }
        }, 3000L);
    }

    /**
     * Static accessor the posted runnables use to reach the adapter at the time they run.
     */
    public static RecommendAppAdapter getAppAdapter(AppListFragment appListFragment) {
        return appListFragment.adapter;
    }
}
