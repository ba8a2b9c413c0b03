/*
 * Base for paged list screens: a loader fetches raw results of type A, and a converter turns them
 * into items of type B for the adapter. onCreate reads the load-more, pull-refresh and
 * auto-refresh flags from the arguments and creates the converter and loader. createContentView
 * builds the list and adapter, and onFirstShow shows savedData or requests page 1. Refresh, retry
 * and stale checks reload page 1 and load-more asks for page + 1. Every response reaches
 * onResponseSuccess or onResponseFailure, which use the request's page number to choose between
 * replacing and appending.
 */
package app.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import app.fragment.BaseStateFragment;
import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.ListUtils;
import app.util2.PrefsStore;
import app.util2.SystemUtils;

import com.mobile.indiapp.R;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.List;

public abstract class BaseListFragment<A, B> extends BaseStateFragment implements BaseRequest.Callback<A>, XRecyclerView.LoadingListener {
    public Context context;
    public RequestManager requestManager;
    public RecyclerDataAdapter<A, B> adapter;
    public PageLoader<A> loader;
    public ResultConverter<A, B> converter;
    public boolean enableLoadMore;
    public boolean enablePullRefresh;
    public List<B> items;
    public View emptyView;
    /**
     * The last page applied by onResponseSuccess. It starts at 1 and returns to 1 after each
     * successful page-1 load.
     */
    public int page = 1;
    /**
     * Milliseconds that a page-1 load stays fresh for refreshIfStale. While it is left at 0, any
     * elapsed time counts as stale.
     */
    public long refreshInterval;
    public boolean enableAutoRefresh;
    public XRecyclerView recyclerView;
    public View extraView;

    public A savedData;

    public final void refreshIfStale() {
        // This key matches the one written after a successful page-1 load, so each subclass keeps
        // its own timestamp.
        String key = "PREFIX_UPDATE_" + getClass().getSimpleName();
        long lastUpdateTime = PrefsStore.getLongFromAppPrefs(context, key, 0L);
        // A stored 0 means page 1 has never been stamped, so no refresh starts. Otherwise, with an
        // interval of 600000, a load 11 minutes old triggers one.
        if (lastUpdateTime != 0L && System.currentTimeMillis() - lastUpdateTime > refreshInterval) {
            recyclerView.refresh();
            loader.loadPage(true, 1, this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public int getExtraLayoutId() {
        return -1;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_list_layout, container, false);
        recyclerView = rootView.findViewById(R.id.xrecycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setPullRefreshEnabled(enablePullRefresh);
        recyclerView.setLoadingMoreEnabled(enableLoadMore);
        recyclerView.setLoadingListener(this);
        recyclerView.setBackgroundColor(Color.WHITE);
        //要在setAdapter之前
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter's optional empty view is added as a header and stays hidden until content is
        // shown.
        emptyView = adapter.getEmptyView();
        if (emptyView != null) {
            recyclerView.addHeaderView(emptyView);
            emptyView.setVisibility(View.GONE);
        }
        int extraLayoutId = getExtraLayoutId();
        // The default of -1 means no extra view; a positive layout id is inflated beneath the
        // list.
        if (extraLayoutId > 0) {
            ViewStub extraViewStub = rootView.findViewById(R.id.extra_viewstub);
            extraViewStub.setLayoutResource(extraLayoutId);
            // Giving the inflated view the stub's id lets the ABOVE rule below refer to it, which
            // keeps the list above the extra view.
            extraViewStub.setInflatedId(R.id.extra_viewstub);
            extraView = extraViewStub.inflate();
            ((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.extra_viewstub);
        }
        return rootView;
    }

    public abstract ResultConverter createConverter();

    public abstract PageLoader createLoader();

    public abstract RecyclerDataAdapter<A, B> createAdapter();

    public void showItems(List<B> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        loader.loadPage(true, page + 1, this);
    }

    @Override
    public void onRefresh() {
        loader.loadPage(true, 1, this);
    }

    public void addItemSpacing(final int spacing) {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // With load-more on, the last position gets no bottom gap; every other position
                // gets spacing pixels.
                if (enableLoadMore && itemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = spacing;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        requestManager = Glide.with(this);
        setHasHeader(true);
        setOverlayEnabled(true);
        Bundle bundle = getArguments();
        // Without arguments, all three flags stay false.
        if (bundle != null) {
            enableLoadMore = bundle.getBoolean("isEnablePullLoadMore");
            enablePullRefresh = bundle.getBoolean("isEnablePullRefresh");
            enableAutoRefresh = bundle.getBoolean("isEnableAutoRefresh");
        }
        converter = createConverter();
        loader = createLoader();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && enableAutoRefresh) {
            refreshIfStale();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onContentCreated(View view, Bundle savedInstanceState) {
        super.onContentCreated(view, savedInstanceState);
        showLoading();
    }

    @Override
    public void onFirstShow(Bundle savedInstanceState) {
        super.onFirstShow(savedInstanceState);
        // When savedData is set, it is shown without a request; otherwise the first load is made
        // with refresh set to false.
        if (savedData != null) {
            items = converter.convert(savedData);
            showItems(items);
            adapter.setParams(savedData);
            showContent();
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            loader.loadPage(false, 1, this);
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        loader.loadPage(true, 1, this);
    }

    @Override
    public void onResponseFailure(Exception exception, Object request) {
        // Drops responses that arrive after the activity or fragment is gone, so no views are
        // touched.
        if (!SystemUtils.isActivityAlive(context) || !SystemUtils.isFragmentAlive(this)) {
            return;
        }
        // Switches to the empty state only when nothing was ever loaded; items already shown stay
        // on screen.
        if (items == null) {
            showEmpty();
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
        int requestPage = loader.parsePage((CacheRequest) request);
        // A failed load-more ends the footer with false, and a failed page-1 load ends the
        // pull-refresh.
        if (requestPage > 1) {
            recyclerView.loadMoreComplete(false);
        } else {
            recyclerView.refreshComplete();
        }
    }

    @Override
    public void onResponseSuccess(A result, Object request, boolean fromCache) {
        if (!SystemUtils.isActivityAlive(context) || !SystemUtils.isFragmentAlive(this)) {
            return;
        }
        int requestPage = loader.parsePage((CacheRequest) request);
        // Drops out-of-order or repeated load-more responses. With page at 3, a late answer for
        // page 2 or 3 is ignored, while page 1 always passes as a refresh.
        if (requestPage <= page && requestPage != 1) {
            return;
        }
        List<B> apps = converter.convert(result);
        if (requestPage == 1) {
            // An empty page 1 keeps the items already shown, and shows the empty state only when
            // there were none.
            if (ListUtils.isListNotEmpty(apps)) {
                items = apps;
                showItems(items);
                adapter.setParams(result);
                showContent();
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else if (items == null) {
                showEmpty();
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
            recyclerView.refreshComplete();
        } else {
            if (ListUtils.isListNotEmpty(apps)) {
                // Example: with an empty view, 10 existing items and 5 new ones, positions 12 to
                // 16 are reported as inserted.
                int start = items.size();
                items.addAll(converter.convert(result));
                // Adapter positions are shifted by the refresh header and, if present, the empty view header
                adapter.notifyItemRangeInserted(((emptyView == null) ? 1 : 2) + start, items.size() - start);
            }
            recyclerView.loadMoreComplete(true);
        }
        // Recorded after the data is applied, so the next load-more asks for requestPage + 1.
        page = requestPage;
        // Stamps the time of this page-1 load for refreshIfStale when auto refresh is on.
        if (requestPage == 1 && enableAutoRefresh) {
            String key = "PREFIX_UPDATE_" + getClass().getSimpleName();
            PrefsStore.putLongInAppPrefs(context, key, System.currentTimeMillis());
        }
    }
}
