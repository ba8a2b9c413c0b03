/*
 * Shows a paged ranking list of app details for one channel, which subclasses fix as "app" or
 * "game". onCreate prepares the Glide request manager and host activity and turns on the loading
 * header. onContentCreated then wires the recycler view and adapter once, and onFirstShow either
 * requests the first page or redisplays items already held. loadData sends a TopListRequest for
 * the current page. Its callbacks append results to the shared items list, insert ads into each
 * new batch, advance the page counter and switch between loading, content, empty and error states.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import app.ad.popup.AdListUtils;
import app.ad.popup.AdLoader;
import app.home.list.AppDetailAdapter;
import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.net.request.TopListRequest;
import app.util2.NetworkUtils;
import app.util2.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRankFragment extends BaseAppFragment implements XRecyclerView.LoadingListener, BaseRequest.Callback<List<AppDetails>> {
    public com.bumptech.glide.RequestManager requestManager;

    public FragmentActivity hostActivity;

    /**
     * Accumulates every loaded page. A load of page 1 clears it first, so a refresh replaces
     * rather than extends.
     */
    public List<AppDetails> items = new ArrayList<>();

    public XRecyclerView recyclerView;

    public AppDetailAdapter adapter;

    /**
     * Next page to request, starting at 1. It advances only after a non-empty response, so an
     * empty or failed load retries the same page.
     */
    public int page = 1;

    public abstract String getChannel();

    @Override
    public void onContentCreated(View content, Bundle savedState) {
        // onCreateView reuses the built root layout, so this can run again with the same content
        // view; the guard keeps the adapter from being rebuilt and the loaded rows from being
        // dropped.
        if (null != recyclerView) {
            return;
        }
        recyclerView = content.findViewById(R.id.llvContainer);
        recyclerView.setLoadingListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AppDetailAdapter(hostActivity, requestManager, getTrackInfo());
        adapter.setFromParam(getChannel());
        adapter.setPageTag(getTrackPrefix());
        recyclerView.setAdapter(adapter);
        showLoading();
    }

    /**
     * "app" and "game" each map to their own fixed tracking prefix; any other channel gets null.
     */
    public final String getTrackPrefix() {
        String channel = getChannel();
        if ("app".equals(channel)) {
            return "6_2_1_0_";
        } else if ("game".equals(channel)) {
            return "6_2_2_0_";
        }
        return null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedStates) {
        return inflater.inflate(R.layout.fragment_top_list, null);
    }

    @Override
    public void onVisible(Bundle savedState) {
        super.onVisible(savedState);
        if (null != adapter) {
            // Redraws every row each time the page becomes visible again.
            adapter.notifyDataSetChanged();
        }
    }

    public final void fillAds(List<AppDetails> items) {
        String adKey = "games/apps_top_page_ads";
        // The ad slot is read from the remote ad config using the key and the zero-based page
        // index.
        int pos = AdRemoteConfigManager.INSTANCE.getConfigValue(adKey, page - 1);
        String tag = "soft";
        // TextUtils.equals accepts null, so only the "app" channel keeps the "soft" tag; every
        // other channel, null included, uses "game".
        if (TextUtils.equals(getChannel(), "app")) {
        } else {
            tag = "game";
        }
        // Ads are fetched against the whole loaded list, but batch ids and insertion apply only to
        // the list passed in, which is the new batch during paging.
        List resultAds = AdLoader.fetchAds(adKey, tag, pos, this.items);
        AdListUtils.applyBatchId(items, resultAds);
        AdListUtils.insertAds(adKey, items, resultAds, page - 1);
    }

    @Override
    public void onLoadMore() {
        // Loads whatever page the counter already points at, because each successful load has
        // advanced it.
        loadData(false);
    }

    @Override
    public boolean isOverlay() {
        // Returns false, so no presenter is built and the list fills the whole root layout.
        return false;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        requestManager = com.bumptech.glide.Glide.with(this);
        hostActivity = getActivity();
        // Must be set before onCreateView runs, or the base class builds no loading view and the
        // loading, error and empty states have nothing to show.
        setHasHeader(true);
    }

    @Override
    public void onResponseFailure(Exception error, Object tag) {
        // Responses that arrive after the fragment is gone are dropped before any view is touched.
        if (!SystemUtils.isFragmentAlive(this)) {
            return;
        }
        // A failed first page shows the empty view when a network is present and the network error
        // view when not. A failed later page only ends the load-more spinner.
        if (1 == page) {
            recyclerView.refreshComplete();
            if (NetworkUtils.isNetworkAvailable(hostActivity)) {
                showEmpty();
            } else {
                showNetError();
            }
        } else {
            recyclerView.loadMoreComplete(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedStates) {
        super.onSaveInstanceState(savedStates);
    }

    @Override
    public void onFirstShow(Bundle savedState) {
        super.onFirstShow(savedState);
        // On a first show with no data it fetches page 1; with items already present (for example
        // kept across a view rebuild) it re-applies ads and shows them without a request.
        if (null == items || items.isEmpty()) {
            loadData(false);
        } else {
            fillAds(items);
            adapter.setApps(items);
            showContent();
        }
    }

    public final void loadData(boolean isRefresh) {
        okhttp3.Call request = TopListRequest.create(this, page, getChannel(), isRefresh).send();
        // Registers the call with this fragment's RequestCanceller so it can be cancelled along
        // with the fragment.
        RequestCanceller.from(this).bindCancel(request);
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData(true);
    }

    @Override
    public void onResponseSuccess(List<AppDetails> appDetailList, Object tag, boolean success) {
        if (!SystemUtils.isActivityAlive(hostActivity)) {
            return;
        }
        // Captured before page++ so the completion branch below still knows this was the first
        // page.
        boolean isFirstLoad = (1 == page);
        if (null != appDetailList) {
            // An empty page marks the end of the list and does not advance page. A null list
            // changes nothing, but the spinner below still completes.
            if (appDetailList.isEmpty()) {
                recyclerView.showNoMore();
            } else {
                if (page == 1) {
                    items.clear();
                }
                // Ads go into the new batch before it is appended, so the size used below includes
                // them.
                fillAds(appDetailList);
                items.addAll(appDetailList);
                if (isFirstLoad) {
                    adapter.setApps(items);
                } else {
                    RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                    // Start index is headers plus the adapter count minus the new batch. Example:
                    // 1 header, 40 items after adding a batch of 20 gives a start of 1 + 40 - 20 =
                    // 21 and a count of 20.
                    listAdapter.notifyItemRangeInserted(recyclerView.getHeadersCount() + adapter.getItemCount() - appDetailList.size(), appDetailList.size());
                }
                page++;
            }
        }
        if (isFirstLoad) {
            if (!items.isEmpty()) {
                showContent();
            } else {
                showEmpty();
            }
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete(true);
        }
    }

    @Override
    public void onRetry() {
        // Retries the current page without the refresh flag, unlike onRefresh, which resets to
        // page 1.
        loadData(false);
        showLoading();
    }

    public static class AppRankFragment extends BaseRankFragment {
        @Override
        public String getChannel() {
            return "app";
        }
    }

    public static class GameRankFragment extends BaseRankFragment {
        @Override
        public String getChannel() {
            return "game";
        }
    }
}
