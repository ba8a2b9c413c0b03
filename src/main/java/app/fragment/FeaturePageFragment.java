/*
 * Shows a paged list of feature items for one page type, fetched with GameFeatureRequest and drawn
 * by a SimpleFeatureAdapter under a banner header. pageNumber is the shared cursor: onRefresh
 * resets it to 1, onLoadMore advances it, and a failed load-more steps it back. Both response
 * callbacks read it to choose between replacing and appending. Each successful page gets
 * replacement apps swapped in and ads inserted into its first two items before reaching the
 * adapter. EventBus registration, held from onCreate to onDestroy, lets network-state events rerun
 * the replacement, and an AgilityLoader adds configuration views to the banner header.
 */
package app.fragment;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ad.popup.AdListUtils;
import app.ad.popup.AdLoader;
import app.agility.AgilityLoader;
import app.agility.FiveItemAgilityFilter;
import app.home.list.BannerPagerAdapter;
import app.home.list.SimpleFeatureAdapter;
import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.net.request.GameFeatureRequest;
import app.stat2.StatisticsManager;
import app.task.NetworkState;
import app.task.TaskQueue;
import app.update.PackageManagerHelper;
import app.update.UpdateManager;
import app.util2.AppReplacer;
import app.util2.NetworkUtils;
import app.util2.SystemUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;
import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.FeatureData;
import com.mobile.indiapp.bean.HomeDataItem;
import com.mobile.indiapp.bean.Personalized;
import com.mobile.indiapp.bean.Agility;
import com.mobile.indiapp.biz.agility.AgilityLayout;
import com.mobile.indiapp.widget.DiscoverBannerView;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class FeaturePageFragment extends BaseAppFragment implements XRecyclerView.LoadingListener, BaseRequest.Callback<FeatureData>, AgilityLoader.AgilityListener {
    public XRecyclerView recyclerView;
    public SimpleFeatureAdapter adapter;
    /**
     * This holds every page appended so far. It is set to null on each refresh and rebuilt from
     * the first page's result.
     */
    public FeatureData featureData;
    /**
     * The page cursor is 1-based, and it also sets the ad slot offset in appendAdItems.
     */
    public int pageNumber = 1;
    /**
     * This is the batch id from the last request that carried one; it keeps its old value when a
     * request has none.
     */
    public String pageKey = "";
    public LinearLayout bannerContainer;
    public DiscoverBannerView bannerView;
    public RequestManager imageManager;

    public FragmentActivity activity;


    //////////////////////////////////////////////////////////////
/////////////////////////Ad Load Features///////////////////
/////////////////////////////////////////////////

    /**
     * Apps already shown on the page, including inserted ads
     */
    public List<AppDetails> apps = new ArrayList<>();

    /**
     * Apps are added item by item, stopping at the first item without content or an app list, so
     * items after that one are not counted.
     */
    public final void appendApps(List<HomeDataItem> homeDataItems) {
        for (HomeDataItem homeDataItem : homeDataItems) {
            if (homeDataItem.content == null || homeDataItem.content.getApps() == null)
                break;

            apps.addAll(homeDataItem.content.getApps());
        }
    }

    public final void appendAdItems(List<HomeDataItem> homeDataItems) {
        //前面可能出现的APP要填充
        appendApps(homeDataItems);

        // Each earlier page counts as two features, so page 3 starts at slot 4 and its first two
        // items map to slots 4 and 5.
        int numBefore = (pageNumber - 1) * 2;//features

        // Only the first two items of a page receive ads; a one-item page gets a single slot.
        int size = Math.min(2, homeDataItems.size());

        for (int i = 0; i < size; i++) {
            HomeDataItem homeDataItem = homeDataItems.get(i);

            if (homeDataItem.content == null || homeDataItem.content.getApps() == null)
                break;

            // Remote config picks the ad position, with the running slot number as the fallback
            // value.
            int position = AdRemoteConfigManager.INSTANCE.getConfigValue("games/apps_feature_page_ads", numBefore + i);

            // The loader receives the apps already on the page, and the returned ads join that
            // list so the next slot sees them too.
            List<AppDetails> adPkgs = AdLoader.fetchAds("games/apps_feature_page_ads", "game", position, apps);

            apps.addAll(adPkgs);

            //With batchId
            AdListUtils.applyBatchId(homeDataItem.content.getApps(), adPkgs);
            //process ad position
            AdListUtils.insertAds("games/apps_feature_page_ads", homeDataItem.content.getApps(), adPkgs, numBefore + i);
        }
    }

    //////////////////////////////////////////////////////////////
/////////////////////////General Features///////////////////
/////////////////////////////////////////////////

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simple_feature_list, container, false);
    }

    @Override
    public void onRetry() {
        requestData(false);
        showLoading();
    }

    public abstract String getPageType();

    /**
     * Registering here pairs with unregistering in onDestroy; onReplaceAppsEvent only receives
     * events between the two calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageManager = Glide.with(this);
        activity = getActivity();
        setHasHeader(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public void showContent() {
        super.showContent();
        // Only the first page is tracked as a page view, so load-more results add no views.
        if (pageNumber == 1) {
            StatisticsManager.getInstance().trackPage("10010", "6_5_5_0_0");
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The banner is shown only for a non-empty banner list, with a new BannerPagerAdapter each
     * time. This needs bannerView from onContentCreated.
     */
    public final void updateBannerVisibility() {
        if (null == featureData || null == featureData.banner) {
            bannerView.setVisibility(View.GONE);
            return;
        }


        if (!featureData.banner.isEmpty()) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setAdapter(new BannerPagerAdapter(getContext(), featureData.banner, imageManager, getTrackInfo()));
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Data already held when the view is rebuilt is bound without a request; otherwise the first
     * page is fetched. The agility load runs in both cases.
     */
    @Override
    public void onFirstShow(Bundle savedInstanceState) {
        super.onFirstShow(savedInstanceState);
        if (null != featureData) {
            adapter.setBatchId(pageKey);
            adapter.setFeatureData(featureData);
            updateBannerVisibility();
            showContent();
            postRefreshEvent();
        } else {
            requestData(false);
        }

        //Load runtime configuration
        new AgilityLoader(15, this, new FiveItemAgilityFilter()).execute();
    }

    /**
     * The request sends whatever pageNumber holds at the time of the call, so callers set it
     * first; update is true only from onRefresh.
     */
    public final void requestData(boolean update) {
        GameFeatureRequest request = GameFeatureRequest.create(this, pageNumber, update);
        okhttp3.Call networkRequest = request.send();
        RequestCanceller.from(this).bindCancel(networkRequest);
    }

    @Override
    public void onContentCreated(View contentView, Bundle savedInstanceState) {
        // This guard keeps the list, header and adapter from being built twice when the content
        // view is created again for the same instance.
        if (null != recyclerView) return;
        recyclerView = (XRecyclerView) contentView;
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        //初始化banner
        bannerContainer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_feature_banner, recyclerView, false);
        bannerView = bannerContainer.findViewById(R.id.banner);
        bannerView.setVisibility(View.GONE);
        recyclerView.addHeaderView(bannerContainer);


        adapter = new SimpleFeatureAdapter(activity, imageManager, getTrackInfo());
        adapter.setCategory(getPageType());
        recyclerView.setAdapter(adapter);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLoadingListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // When the list goes idle, a TaskQueue event is posted and banner auto scroll
            // restarts; dragging stops it, and settling leaves it as is.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scrolling stopped: post the idle event
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    EventBus.getDefault().post(new TaskQueue());
                    // Resume banner auto scrolling
                    if (null != getBannerView(FeaturePageFragment.this)) {
                        getBannerView(FeaturePageFragment.this).startAutoScroll();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (null != getBannerView(FeaturePageFragment.this)) {
                        getBannerView(FeaturePageFragment.this).stopAutoScroll();
                    }
                }
            }
        });
        // The loading state lasts until a response calls showContent, showEmpty or showNetError.
        showLoading();

    }

    public static DiscoverBannerView getBannerView(FeaturePageFragment fragment) {
        return fragment.bannerView;
    }

    public final void postRefreshEvent() {
        EventBus.getDefault().post(new TaskQueue());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * A failed load-more decrements pageNumber again, so the next call retries the same page.
     */
    @Override
    public void onLoadMore() {
        pageNumber++;
        requestData(false);
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        requestData(true);
    }

    /**
     * Replacement reruns on the data already shown, with both flags set, so the adapter refreshes
     * when AppReplacer reports a change.
     */
    @Subscribe
    public void onReplaceAppsEvent(NetworkState event) {
        if (featureData == null || featureData.isItemEmpty()) {
            return;
        }

        replacePersonalizedApps(featureData, true, true);
    }


    /**
     * Replaces installed personalized apps with their replacement apps
     * and reports the replaced package names.
     */
    public final void replacePersonalizedApps(FeatureData featureData, boolean isUseAnim, boolean isInit) {
        // The method returns early when there is no data, no replacement map or no installed
        // packages.
        if (featureData == null || featureData.isItemEmpty()) {
            return;
        }


        ConcurrentHashMap<String, AppDetails> replaceApps = UpdateManager.getInstance().getReplaceApps();
        if ((replaceApps == null) || replaceApps.isEmpty()) {
            return;
        }

        Map<String, PackageInfo> allInstalledApps = PackageManagerHelper.getInstance().getInstalledPackages();
        if ((allInstalledApps == null) || allInstalledApps.isEmpty()) {
            return;
        }

        ConcurrentHashMap<String, AppUpdateBean> updateMap = UpdateManager.getInstance().getUpdateApps();

        Set<String> installedPkgSet = allInstalledApps.keySet();
        Set<String> updateKeySet = updateMap.keySet();
        boolean canUpdate = false;
        List<HomeDataItem> items = featureData.items;
        if (null != items) {
            // canUpdate comes only from AppReplacer; the personalized loop below does not change
            // it.
            canUpdate = AppReplacer.replaceInHomeData(items, isInit, "2");
        }

        if (null == featureData) {
            return;
        }

        if (null == featureData.items) {
            return;
        }

        int itemSize = featureData.items.size();
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < itemSize; index++) {
            HomeDataItem item = featureData.items.get(index);
            Personalized personalized = item.personalized;
            if (personalized == null) {
                continue;
            }

            List<AppDetails> appList = personalized.getPersonalizedApps();
            if (appList == null) {
                continue;
            }

            int size = appList.size();
            for (int i = 0; i < size; i++) {
                AppDetails details = appList.get(i);
                String packageName = details.getPackageName();
                // An app is swapped only when it is installed, has no pending update and has an
                // entry in the replacement map; its package name then goes into builder.
                if (!installedPkgSet.contains(packageName) || updateKeySet.contains(packageName)) {
                    continue;
                }

                AppDetails mirrorApp = replaceApps.get(packageName);
                if (mirrorApp != null) {
                    appList.set(i, mirrorApp);
                    builder.append(packageName).append(",");
                }
            }

            String pkgInfo = builder.toString();
            // The trailing comma is cut before tracking, so "a,b," is sent as "a,b" with the
            // data's batch id.
            if (!TextUtils.isEmpty(pkgInfo) && pkgInfo.endsWith(",")) {
                pkgInfo = pkgInfo.substring(0, pkgInfo.length() - 1);

                HashMap<String, String> extra = new HashMap<String, String>();
                extra.put("batchId", featureData.batchId);
                StatisticsManager.getInstance().trackEvent("20004", null, pkgInfo, extra);

            }
        }
        // The adapter is refreshed only when isUseAnim is set. From onResponseSuccess that flag is
        // false, because the adapter receives the data afterwards.
        if (isUseAnim && canUpdate) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResponseSuccess(FeatureData result, Object params, boolean fromCache) {
        if (!SystemUtils.isActivityAlive(activity)) {
            return;
        }
        // Page 1 is a refresh, which resets featureData and apps, so the branch below takes the
        // first-page path and rebuilds from this result.
        boolean isRefresh = (1 == pageNumber);

        if (isRefresh) {
            recyclerView.refreshComplete();
            featureData = null;
            apps.clear();
        } else {
            recyclerView.loadMoreComplete(true);
        }

        if (params instanceof GameFeatureRequest) {
            String key = ((GameFeatureRequest) params).batchId;
            if (null != key) {
                pageKey = key;
            }
        }

        // An empty items list ends paging: no further loads are offered and nothing is appended.
        if (result != null && result.items != null) {
            if (result.items.isEmpty()) {
                recyclerView.setNoMore();
            } else {
                //To process replacement apps
                replacePersonalizedApps(result, false, false);

                // Replacements and ads are applied to this result's items before they join
                // featureData.
                if (null == featureData) {
                    featureData = result;
                    appendAdItems(featureData.items);
                    updateBannerVisibility();
                    adapter.setBatchId(pageKey);
                    adapter.setFeatureData(featureData);

                } else {
                    if (pageNumber == 1) {
                        updateBannerVisibility();
                        featureData.items.clear();
                    }
                    appendAdItems(result.items);
                    featureData.items.addAll(result.items);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // The inserted range starts after the headers and the old items. With 1
                    // header, 10 old and 5 new items, the total is 15, so it starts at 1 + 15 - 5
                    // = 11 and spans 5 rows.
                    adapter.notifyItemRangeInserted(recyclerView.getHeadersCount() + featureData.items.size() - result.items.size(), result.items.size());
                }
            }
        }

        // The view state changes only for page 1; load-more results leave the content as shown.
        if (isRefresh) {
            if (featureData == null ||
                    featureData.items == null ||
                    featureData.items.isEmpty()) {
                showEmpty();
            } else {
                showContent();
            }
        }
    }

    @Override
    public void onResponseFailure(Exception e, Object params) {
        if (!SystemUtils.isActivityAlive(activity) || !SystemUtils.isFragmentAlive(this)) {
            return;
        }

        // On page 1, connectivity decides between the empty and net-error views. On later pages
        // the cursor steps back, so a failed page 3 leaves 2 and the next onLoadMore asks for 3
        // again.
        if (1 == pageNumber) {
            recyclerView.refreshComplete();
            if (NetworkUtils.isNetworkAvailable(activity)) {
                showEmpty();
            } else {
                showNetError();
            }
        } else {
            recyclerView.loadMoreComplete(false);
            pageNumber--;
        }
    }

    @Override
    public void onVisible(Bundle bundle) {
        super.onVisible(bundle);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaded(List<Agility> agilityList) {
        if (!SystemUtils.isFragmentAlive(this)) {
            return;
        }

        // Add runtime configuration
        AgilityLayout layout = new AgilityLayout(getContext());
        // Two placeholders of the template are filled with "6" and "3", and the first is left as
        // written. Each call adds one more layout to the banner header.
        final String template = "115_{\u5165\u53e3ID}_{\u4f4d\u7f6e}_{\u8d44\u6e90\u6a21\u5757}_0";
        final String withPosition = template.replace("{\u4f4d\u7f6e}", "6");
        String result = withPosition.replace("{\u8d44\u6e90\u6a21\u5757}", "3");
        layout.setTrackInfo(getTrackInfo());
        layout.bindAgilities(agilityList, result);
        bannerContainer.addView(layout);
    }

    /**
     * This subclass fixes the page type as "game", which onContentCreated passes to the adapter as
     * its category.
     */
    public static class GameFeaturePageFragment extends FeaturePageFragment {
        @Override
        public String getPageType() {
            return "game";
        }
    }


}
