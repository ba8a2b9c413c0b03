/*
 * Shows a feature page with a banner and an agility header above a paged list of HomeDataItem
 * sections, requested through FeatureRequest. loadData sends the request. onResponseSuccess drops
 * apps for which a package context can be created and adds ads to the first two sections of each
 * page. It then either installs the data in HomeFeatureAdapter or appends it with a range insert.
 * page is the page being requested: onLoadMore raises it before loading, and a failed later page
 * lowers it again. Tag-change events from the EventBus restart at page 1 and send the stored tag
 * history, while list scrolling starts and stops the banner's auto-scroll.
 */
package app.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ad.popup.AdListUtils;
import app.ad.popup.AdLoader;
import app.home.list.BannerPagerAdapter;
import app.home.list.HomeFeatureAdapter;
import app.agility.AgilityLoader;
import app.agility.FiveItemAgilityFilter;
import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.net.request.FeatureRequest;
import app.stat2.StatisticsManager;
import app.task.ItemSource;
import app.task.NetworkState;
import app.task.ProgressTracker;
import app.task.TaskQueue;
import app.util2.AppInstallHelper;
import app.util2.NetworkUtils;
import app.util2.PrefsStore;
import app.util2.ProgressDialogs;
import app.util2.SystemUtils;

import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.bean.FeatureData;
import com.mobile.indiapp.bean.HomeDataItem;
import com.mobile.indiapp.bean.feature.NewFeatureAppSpecial;
import com.mobile.indiapp.bean.Agility;
import com.mobile.indiapp.biz.agility.AgilityLayout;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.manager.SnappingLinearLayoutManager;
import com.mobile.indiapp.widget.DiscoverBannerView;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.gamefun.apk2v.R;

public abstract class FeatureFragment extends BaseAppFragment implements XRecyclerView.LoadingListener, BaseRequest.Callback<FeatureData>, AgilityLoader.AgilityListener {
    public FragmentActivity activity;
    public FeatureData featureData;
    public HomeFeatureAdapter adapter;
    public ProgressDialog progressDialog;
    public com.bumptech.glide.RequestManager requestManager;
    public DiscoverBannerView bannerView;
    public XRecyclerView xRecyclerView;
    public LinearLayout headerLayout;
    public SnappingLinearLayoutManager layoutManager;
    /**
     * Page being requested. It is raised in onLoadMore before the request, reset to 1 by refresh
     * and tag changes, and lowered after a failed later page.
     */
    public int page = 1;
    /**
     * Filled from the request's getAllTags and handed to the adapter together with historyTags,
     * which comes from getSelectedTags. Each list is replaced only when the request returns a
     * non-empty one.
     */
    public ArrayList<String> selectedTags = new ArrayList<>();
    public ArrayList<String> historyTags = new ArrayList<>();
    /**
     * Batch id of the last request that carried one. It is set on the adapter before the feature
     * data.
     */
    public String tag = "";
    /**
     * Apps of the sections that received ads, plus the ads themselves. The list is passed back to
     * AdLoader on every later fetch and cleared on page 1.
     */
    public List<AppDetails> appList = new ArrayList();

    public static class AppFeatureFragment extends FeatureFragment {
        @Override
        public String getPageType() {
            return "app";
        }
    }

    public static DiscoverBannerView getBannerView(FeatureFragment featureFragment) {
        return featureFragment.bannerView;
    }

    @Override
    public void onRetry() {
        loadData(false);
        showLoading();
    }

    @Override
    public void showContent() {
        super.showContent();
        // The first-page event is reported each time content is shown while page is 1, including
        // after a refresh.
        if (this.page == 1) {
            StatisticsManager.getInstance().report("10010", "6_4_5_0_0");
        }
    }

    public final void postTaskQueue() {
        // Called after cached data is shown in onFirstShow; the scroll listener posts the same
        // event whenever scrolling goes idle.
        org.greenrobot.eventbus.EventBus.getDefault().post(new TaskQueue());
    }

    public final void updateBanner() {
        // The banner type is 2 for apps and 3 for games; other page types leave it unchanged. The
        // view is shown with a new BannerPagerAdapter only when featureData has a non-empty banner
        // list, and is hidden in every other case.
        FeatureData featureData = this.featureData;
        if (featureData != null && featureData.banner != null) {
            String pageType = getPageType();
            if ("app".equals(pageType)) {
                this.bannerView.setPageType(2);
            } else if ("game".equals(pageType)) {
                this.bannerView.setPageType(3);
            }
            if (!this.featureData.banner.isEmpty()) {
                this.bannerView.setVisibility(View.VISIBLE);
                this.bannerView.setAdapter(new BannerPagerAdapter(getContext(), this.featureData.banner, this.requestManager, this.getTrackInfo()));
                return;
            }
            this.bannerView.setVisibility(View.GONE);
        } else {
            this.bannerView.setVisibility(View.GONE);
        }
    }

    public abstract String getPageType();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_list, null);
    }

    @Override
    public void onVisible(Bundle bundle) {
        super.onVisible(bundle);
        HomeFeatureAdapter homeFeatureAdapter = this.adapter;
        if (homeFeatureAdapter != null) {
            homeFeatureAdapter.notifyDataSetChanged();
        }
    }

    public final void addFeatureAds(List<HomeDataItem> list) {
        String adId = "games/apps_feature_page_ads";
        // Only the first two sections of a page get ads, each with its own config slot (page - 1)
        // * 2 + itemIndex: on page 3 the sections use slots 4 and 5.
        int firstIndex = (this.page - 1) * 2;
        int min = Math.min(2, list.size());
        for (int itemIndex = 0; itemIndex < min; itemIndex++) {
            HomeDataItem homeDataItem = list.get(itemIndex);
            NewFeatureAppSpecial newFeatureAppSpecial = homeDataItem.content;
            if (newFeatureAppSpecial != null && newFeatureAppSpecial.getApps() != null) {
                // The section's apps are added to appList before the fetch and the fetched ads
                // after it, so the next fetch sees both.
                collectApps(homeDataItem);
                int configValue = AdRemoteConfigManager.INSTANCE.getConfigValue(adId, firstIndex + itemIndex);
                List ads = AdLoader.fetchAds(adId, "soft", configValue, this.appList);
                this.appList.addAll(ads);
                AdListUtils.applyBatchId(homeDataItem.content.getApps(), ads);
                // Insertion uses page - 1 as its index, not the per-section config slot.
                AdListUtils.insertAds(adId, homeDataItem.content.getApps(), ads, this.page - 1);
            } else {
                // Processing stops at the first section without content or app list, so when the
                // first section has none, the second is not reached either.
                return;
            }
        }
    }

    public boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public void onLoadMore() {
        // Because page is raised first, onResponseFailure lowers it again for a failed load-more.
        this.page++;
        loadData(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestManager = com.bumptech.glide.Glide.with(this);
        this.activity = getActivity();
        setHasHeader(true);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onReceiveTagChangeEvent(ProgressTracker progressTracker) {
        if (this.progressDialog == null && getActivity() != null) {
            // One styled progress dialog is created and then reused. The list restarts from page
            // 1, and the request carries the stored tag history.
            this.progressDialog = ProgressDialogs.showStyledProgress(getActivity());
        } else if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
        this.page = 1;
        this.xRecyclerView.reset();
        loadData(true);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onReceiveTagJumpEvent(ItemSource itemSource) {
        if (this.layoutManager != null) {
            itemSource.getSize();
            // always ends in a NullPointerException
            throw null;
        }
    }

    @Override
    public void onResponseFailure(Exception exception, Object requestId) {
        // The dialog is closed before the liveness check, so it goes away even when the activity
        // is gone.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (SystemUtils.isActivityAlive(this.activity) && SystemUtils.isFragmentAlive(this)) {
            // A page-1 failure replaces the content with an error or no-network view. Later pages
            // step back to the failed page and end the load-more footer.
            if (1 == this.page) {
                this.xRecyclerView.refreshComplete();
                if (NetworkUtils.isNetworkAvailable(this.activity)) {
                    showEmpty();
                } else {
                    showNetError();
                }
            } else {
                this.xRecyclerView.loadMoreComplete(false);
                this.page--;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onContentCreated(View view, Bundle bundle) {
        if (this.xRecyclerView == null) {
            // The inflated layout is itself the XRecyclerView; the null check makes this setup run
            // once per instance.
            this.xRecyclerView = (XRecyclerView) view;
            this.layoutManager = new SnappingLinearLayoutManager(this.activity);
            this.xRecyclerView.setLayoutManager(this.layoutManager);
            // Inflated without attaching and added as a list header. It holds the banner view and
            // later receives the AgilityLayout from onLoaded.
            this.headerLayout = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.fragment_feature, this.xRecyclerView, false);
            this.bannerView = this.headerLayout.findViewById(R.id.banner_view);
            this.xRecyclerView.addHeaderView(this.headerLayout);
            this.adapter = new HomeFeatureAdapter(this.activity, this.requestManager, this.getTrackInfo());
            this.adapter.setCategory(getPageType());
            this.xRecyclerView.setAdapter(this.adapter);
            this.xRecyclerView.setHasFixedSize(true);
            this.xRecyclerView.setLoadingListener(this);
            this.xRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Idle: the TaskQueue is posted and banner auto-scroll resumes. Dragging:
                    // auto-scroll stops. Settling leaves the banner as it is.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new TaskQueue());
                        FeatureFragment.getBannerView(FeatureFragment.this).startAutoScroll();
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        FeatureFragment.getBannerView(FeatureFragment.this).stopAutoScroll();
                    }
                }
            });
            this.xRecyclerView.setPullRefreshEnabled(true);
            this.xRecyclerView.setLoadingMoreEnabled(true);
            showLoading();
        }
    }

    @Override
    public void onFirstShow(Bundle bundle) {
        super.onFirstShow(bundle);
        // Data held from earlier is shown again, with addFeatureAds run over its items once more.
        // Otherwise the first page is requested.
        if (this.featureData != null) {
            this.adapter.setBatchId(this.tag);
            addFeatureAds(this.featureData.items);
            this.adapter.setFeatureData(this.featureData, this.selectedTags, this.historyTags);
            updateBanner();
            showContent();
            postTaskQueue();
        } else {
            loadData(false);
        }
        // Starts in both branches with 16 and a FiveItemAgilityFilter; the result arrives in
        // onLoaded.
        new AgilityLoader(16, this, new FiveItemAgilityFilter()).execute();
    }

    public final void loadData(boolean sendTagHistory) {
        // With sendTagHistory set, the stored KEY_SELECTED_TAG_HISTORY preference (empty by
        // default) goes with the request; otherwise an empty string goes. Only the tag-change
        // handler passes true, and the last request argument is always false.
        okhttp3.Call call = FeatureRequest.create(sendTagHistory ? PrefsStore.getString(NineAppsApplication.getInstance(), "KEY_SELECTED_TAG_HISTORY", "") : "", this, this.page, getPageType(), false).send();
        RequestCanceller.from(this).bindCancel(call);
    }

    @Override
    public void onRefresh() {
        // Unlike the tag-change path, a pull refresh sends no tag history and keeps the progress
        // dialog hidden.
        this.page = 1;
        loadData(false);
    }

    public final void onDataLoaded(FeatureData data, boolean z2) {
        // Filters the new data before it is stored or appended; the notify redraws what the
        // adapter already holds.
        removeInstalledApps(data);
        this.adapter.notifyDataSetChanged();
    }

    // Drops installed apps from lists of five or more while the list still holds five.
    public final void removeInstalledApps(FeatureData data) {
        // Type 25 sections keep their apps in content and all others in special; both go through
        // the same loop. The size check runs after each step, so removal can take a list from 5 to
        // 4. Example: with 6 apps where the second and third qualify, both are removed and the
        // loop stops at 4.
        if (data != null) {
            List<HomeDataItem> list = data.items;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    if (list.get(i).type == 25) {
                        NewFeatureAppSpecial newFeatureAppSpecial = list.get(i).content;
                        if (newFeatureAppSpecial != null) {
                            List<AppDetails> apps = newFeatureAppSpecial.getApps();
                            if (apps != null && apps.size() >= 5) {
                                Iterator<AppDetails> it = apps.iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    } else if (AppInstallHelper.canCreatePackageContext(NineAppsApplication.getInstance(), it.next().getPackageName())) {
                                        it.remove();
                                    }
                                    if (apps.size() < 5) {
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        AppSpecial appSpecial = list.get(i).special;
                        if (appSpecial != null) {
                            List<AppDetails> apps = appSpecial.getApps();
                            if (apps != null && apps.size() >= 5) {
                                Iterator<AppDetails> it = apps.iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    } else if (AppInstallHelper.canCreatePackageContext(NineAppsApplication.getInstance(), it.next().getPackageName())) {
                                        it.remove();
                                    }
                                    if (apps.size() < 5) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResponseSuccess(FeatureData data, Object request, boolean fromCache) {
        // The progress dialog from a tag change is closed on any response.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (SystemUtils.isActivityAlive(this.activity)) {
            boolean firstPage = 1 == this.page;
            if (firstPage) {
                // On page 1 the old data and appList are dropped, which sends the new data down
                // the first-data branch below.
                this.xRecyclerView.refreshComplete();
                this.featureData = null;
                this.appList.clear();
            } else {
                this.xRecyclerView.loadMoreComplete(true);
            }
            FeatureRequest featureRequest = (FeatureRequest) request;
            if (featureRequest != null) {
                if (featureRequest.getAllTags() != null && featureRequest.getAllTags().size() > 0) {
                    this.selectedTags.clear();
                    this.selectedTags.addAll(featureRequest.getAllTags());
                }
                if (featureRequest.getSelectedTags() != null && featureRequest.getSelectedTags().size() > 0) {
                    this.historyTags.clear();
                    this.historyTags.addAll(featureRequest.getSelectedTags());
                }
                if (featureRequest.batchId != null) {
                    this.tag = featureRequest.batchId;
                }
            }
            if (!(data == null || data.items == null)) {
                if (data.items.isEmpty()) {
                    // An empty page ends load-more; on page 1 it also leads to the empty view
                    // below.
                    this.xRecyclerView.noMoreLoading();
                } else {
                    onDataLoaded(data, false);
                    // featureData is null on page 1 or when nothing is held yet. In that case ads
                    // go into the new items, and the adapter gets the whole data with batch id and
                    // tags.
                    if (this.featureData == null) {
                        this.featureData = data;
                        addFeatureAds(this.featureData.items);
                        this.adapter.setBatchId(this.tag);
                        this.adapter.setFeatureData(data, this.selectedTags, this.historyTags);
                    } else {
                        addFeatureAds(data.items);
                        this.featureData.items.addAll(data.items);
                        RecyclerView.Adapter recyclerAdapter = this.xRecyclerView.getAdapter();
                        // The insert starts after the headers and the old sections. Example: with
                        // 2 headers, 10 old and 5 new sections, the size is 15 after addAll, so 5
                        // items are inserted from position 2 + 15 - 5 = 12.
                        recyclerAdapter.notifyItemRangeInserted(this.xRecyclerView.getHeadersCount() + this.featureData.items.size() - data.items.size(), data.items.size());
                    }
                    // Runs for every non-empty page; it reflects featureData's banner, which only
                    // the first stored data provides.
                    updateBanner();
                }
            }
            if (firstPage) {
                // Only the first page switches views; later pages end with the load-more
                // completion above.
                if (this.featureData != null && this.featureData.items != null && !this.featureData.items.isEmpty()) {
                    showContent();
                    return;
                }
                showEmpty();
            }
        }
    }

    public final void collectApps(HomeDataItem homeDataItem) {
        // Expects the section's content and app list to be non-null, which addFeatureAds checks
        // before calling.
        this.appList.addAll(homeDataItem.content.getApps());
    }

    @Override
    public void onLoaded(List<Agility> list) {
        // The layout is built only while the fragment is alive, and is appended at the end of
        // headerLayout, so it shows in the list header.
        if (SystemUtils.isFragmentAlive(this)) {
            AgilityLayout agilityLayout = new AgilityLayout(getContext());
            // Fills the position and module placeholders with 6 and 2; the first placeholder stays
            // in the string passed to bindAgilities.
            String statisticsString = "115_{入口ID}_{位置}_{资源模块}_0".replace("{位置}", "6").replace("{资源模块}", "2");
            agilityLayout.setTrackInfo(getTrackInfo());
            agilityLayout.bindAgilities(list, statisticsString);
            this.headerLayout.addView(agilityLayout);
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onReplaceAppsEvent(NetworkState networkState) {

    }
}
