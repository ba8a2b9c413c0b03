/*
 * Shows one paged list of apps for a category mode read from the fragment arguments, with Top as
 * the default. onContentCreated sets up the list and picks the adapter, and onFirstShow triggers
 * the first load. loadPage sends a request whose result comes back through onResponseSuccess or
 * onResponseFailure, with this fragment as the callback. The page field is shared state: refresh
 * and reset set it to 1, a non-empty success advances it, and its value decides whether results
 * replace the list or are appended. Pull-to-refresh and load-more reach the fragment from the
 * XRecyclerView through the LoadingListener methods.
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

import app.home.list.BaseAppListAdapter;
import app.home.list.MixedFeedAdapter;
import app.home.list.SimpleAppListAdapter;
import app.lifecycle.LifecycleWatcher;
import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.net.request.AppListRequest;
import app.net.request.CategoryAppListRequest;
import app.ui.widget.DividerItemDecoration;
import app.util2.NetworkUtils;
import app.util2.SystemUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用榜单列表页面
 */

public class CategoryAppListFragment extends BaseAppFragment implements
BaseRequest.Callback<List<AppDetails>>, XRecyclerView.LoadingListener {

    public FragmentActivity activity;
	public XRecyclerView recyclerView;
    public String categoryMode;
    public String dataSource;
    public String categoryId;
    public String urlSuffix;
    public RequestManager requestManager;
    public BaseAppListAdapter adapter;
    /**
     * Next page to request. It starts at 1 and advances only after a non-empty response, so a
     * failed or empty load leaves the same page to request again.
     */
    public int page = 1;
	/**
	 * Rows accumulated across pages. On page 1 the adapter is handed this same list, so later
	 * appends only need a range notification.
	 */
	public List<AppDetails> apps = new ArrayList<>();
    public String logFlag;

    public static CategoryAppListFragment newInstance() {
        return new CategoryAppListFragment();
    }

    @Override
    public void onRetry() {
        // Reloads the current page without resetting it, so a failure on a later page retries that
        // page.
        loadPage(false);
        showLoading();
    }

    /**
     * Mode New gets the simple list adapter, and every other mode, including the default Top, gets
     * the mixed feed adapter. This must run after categoryMode has been read from the arguments.
     */
    public final BaseAppListAdapter createAdapter() {
        if (!TextUtils.equals(categoryMode, "New")) {
            return new MixedFeedAdapter(activity, requestManager, categoryMode, getTrackInfo());
        } else {
            return new SimpleAppListAdapter(activity, requestManager, categoryMode, getTrackInfo());
        }
    }

    public void resetAndLoad() {
        page = 1;
        loadPage(false);
        showLoading();
    }

    @Override
    public void onContentCreated(View view, Bundle savedInstanceState) {
        recyclerView = (XRecyclerView) view;
        recyclerView.setLoadingListener(this);
        int topSpace = (int) getResources().getDimension(R.dimen.apps_top_space);
        recyclerView.addItemDecoration(new DividerItemDecoration(-1, 8, new DividerItemDecoration.SpacingProvider() {
            @Override
            public int getSpacing(int type, int pos) {
                // Only the first row gets top spacing, taken from the apps_top_space dimension;
                // every other row gets 0.
                return pos == 0 ? topSpace : 0;
            }
        }));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryMode = bundle.getString("category_mode_key");
            dataSource = bundle.getString("data_source");
            categoryId = bundle.getString("category_id");
            logFlag = bundle.getString("logF");
        }
        // A missing bundle or key falls back to Top, which also selects the /top.json suffix
        // below.
        if (categoryMode == null) {
            categoryMode = "Top";
        }
        // Any mode other than Top uses /topNewList. For New the suffix is unused, because loadPage
        // builds that request from categoryId.
        urlSuffix = TextUtils.equals(categoryMode, "Top") ?
                "/top.json" : "/topNewList";
        adapter = createAdapter();
        adapter.setStatF(logFlag);
        recyclerView.setAdapter(adapter);
        showLoading();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_app_list, container, false);
        return view;
    }

    @Override
    public void onVisible(Bundle savedInstanceState) {
        super.onVisible(savedInstanceState);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFirstShow(Bundle savedInstanceState) {
        super.onFirstShow(savedInstanceState);
        resetAndLoad();
    }

    @Override
    public String getPageName() {
        return CategoryAppListFragment.class.getName() + "#" + categoryMode;
    }

    @Override
    public void onLoadMore() {
        loadPage(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = Glide.with(this);
        activity = getActivity();
        setHasHeader(true);
    }

    /**
     * Reads page but does not change it, and passes the refresh flag through to the request. New
     * requests by category id, Trends uses dataSource plus the suffix, and any other mode prefixes
     * /apk. For example, Top with dataSource /x requests /apk/x/top.json.
     */
    public final void loadPage(boolean refresh) {
        okhttp3.Call networkRequest;
        if (TextUtils.equals(categoryMode, "New")) {
            networkRequest = CategoryAppListRequest.create(this, page, categoryId, refresh)
                    .send();
        } else if (TextUtils.equals(categoryMode, "Trends")) {
            networkRequest = AppListRequest.create(this, page, dataSource + urlSuffix, refresh)
                    .send();
        } else {
            networkRequest = AppListRequest.create(this, page, "/apk" + dataSource + urlSuffix, refresh)
                    .send();
        }
        // Binds the pending call to the destroyed lifecycle state through RequestCanceller.
        RequestCanceller.from(this).bindCancel(networkRequest, LifecycleWatcher.STATE_DESTROYED);
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadPage(true);
    }

    @Override
    public void onResponseSuccess(List<AppDetails> data, Object query, boolean fromCache) {
        // Responses that arrive after the activity is gone are dropped, leaving page and the list
        // untouched.
        if (!SystemUtils.isActivityAlive(activity)) {
            return;
        }
        // Captured before page is incremented below, so the first-page handling further down still
        // applies after a successful first load.
        boolean noData = 1 == page;
        if (data != null) {
            if (data.isEmpty()) {
                recyclerView.noMoreData();
            } else {
                int count = 0;
                if (page == 1) {
                    apps.clear();
                }
                count = apps.size();
                apps.addAll(data);
                if (page == 1) {
                    adapter.setApps(apps);
                } else {
                    RecyclerView.Adapter uAdapter = recyclerView.getAdapter();
                    // Positions are offset by the header count. With 20 existing rows, one header
                    // and 10 new items, the inserted range starts at 21 with a count of 10.
                    uAdapter.notifyItemRangeInserted(count + recyclerView.getHeadersCount(), data.size());
                }
                ++page;
            }
        }
        // First page: end the refresh, then show content or the empty state depending on the
        // accumulated list. Later pages: a null or non-empty result re-enables load-more, while an
        // empty one has already called noMoreData.
        if (noData) {
            recyclerView.refreshComplete();
            if (!apps.isEmpty()) {
                showContent();
            } else {
                showEmpty();
            }
        } else if (data == null || !data.isEmpty()) {
            recyclerView.setHasMore(true);
        }
    }

    @Override
    public void onResponseFailure(Exception exception, Object query) {
        if (!SystemUtils.isActivityAlive(activity)) {
            return;
        }

        // A first-page failure shows the empty state when the network is up and a network error
        // otherwise. A failure on a later page turns load-more off.
        if (page == 1) {
            recyclerView.refreshComplete();
            if (NetworkUtils.isNetworkAvailable(activity)) {
                showEmpty();
            } else {
                showNetError();
            }
        } else {
            recyclerView.setHasMore(false);
        }
    }
}
