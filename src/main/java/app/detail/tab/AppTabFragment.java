/*
 * Shows one list of apps under a toolbar whose listeners open the download manager and search. The
 * request is chosen by requestType, which parseArguments fills in onNewIntent from the intent
 * extras or the fragment arguments. reload then resets pageIndex, and loadData sends one of six
 * requests with this fragment as the callback. onResponseSuccess and onResponseFailure end the
 * recycler's refresh or load-more state, replace or extend appList, and switch between the content
 * and empty views. loadData writes to titleBar and the callbacks use recyclerView and adapter, so
 * onContentCreated must have run before any load starts.
 */
package app.detail.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.RequestManager;

import app.detail.adapter.AggregationAdapter;
import app.detail.request.AppListRequest;
import app.detail.request.DetailAppListRequest;
import app.detail.request.RecommendAppsRequest;
import app.detail.request.TagAppsRequest;
import app.fragment.BaseAppFragment;
import app.net.BaseRequest;
import app.net.request.AppListBySourceRequest;
import app.net.request.SearchRecommendRequest;
import app.ui.widget.BaseCardView;
import app.ui.widget.DividerItemDecoration;
import app.ui.widget.ToolbarView;
import app.util2.DrawableFactory;
import app.util2.SystemUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.activity.SearchActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * App list whose request is chosen by the "reqType" argument
 *
 */
public class AppTabFragment extends BaseAppFragment
        implements XRecyclerView.LoadingListener, BaseRequest.Callback<List<AppDetails>> {

    public RequestManager imageManager;
    public FragmentActivity hostActivity;
    public XRecyclerView recyclerView;
    public AggregationAdapter adapter;
    public ToolbarView titleBar;
    /**
     * Selects the request in loadData: 1 to 6 each send a different request. Any other value,
     * including the 0 read from a missing "reqType", sends nothing.
     */
    public int requestType;
    public int sourceId;
    public String appType;
    public long tagId;
    public String title;
    public String packageName;
    public ArrayList<AppDetails> appList = new ArrayList<>();
    /**
     * Zero marks the first page. After each non-empty success it grows by the number of items
     * received, so it is an item offset, not a page number. Only request type 5 sends it.
     */
    public int pageIndex;
    public String dataSource;
    /**
     * Read from "logF" and handed to the adapter together with each full list.
     */
    public String logFrom;

    public static AppTabFragment newInstance() {
        return new AppTabFragment();
    }

    public final void initTitleBar() {
        titleBar = (ToolbarView) getPresenter();
        titleBar.setSecondIconVisible(true);
        titleBar.setThirdIconVisible(true);
        titleBar.setSecondIconDrawable(DrawableFactory.loadWrappedDrawable(getContext(),
                R.drawable.title_download_unselected, new int[]{1, 2},
                new int[]{0xFF717171, 0xFF575757}));
        titleBar.setThirdIconDrawable(DrawableFactory.loadWrappedDrawable(getContext(),
                R.drawable.title_search_unselected, new int[]{1, 2},
                new int[]{0xFF717171, 0xFF575757}));
        titleBar.setActionListener(new ToolbarView.ActionListener() {
            @Override
            public void onAction(View v) {
                DownloadManagerActivity.start(hostActivity);
            }
        });
        titleBar.setImageListener(new ToolbarView.ImageListener() {
            @Override
            public void onImageClick(View v) {
                SearchActivity.start(hostActivity);
            }
        });
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return new ToolbarView(context);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_details_ranklist, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageManager = com.bumptech.glide.Glide.with(this);
        hostActivity = getActivity();
        setHasHeader(true);
        setFullScreen(false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // Extras win only when the intent carries a data URI; otherwise the fragment's own
        // arguments are parsed again.
        if (intent.getData() != null) {
            parseArguments(intent.getExtras());
        } else {
            parseArguments(getArguments());
        }
        // reload runs even if neither bundle changed, so the list restarts from the first page.
        reload();
    }

    @Override
    public void onContentCreated(View content, Bundle savedInstanceState) {
        recyclerView = content.findViewById(R.id.recycler);
        recyclerView.setLoadingListener(this);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setShowFootViews(false);
        final int spacing = (int) this.getResources().getDimension(R.dimen.dimen_7dp);
        recyclerView.addItemDecoration(new DividerItemDecoration(0xFFF6F6F6, 8,
                new DividerItemDecoration.SpacingProvider() {
                    @Override
                    public int getSpacing(int position, int spanIndex) {
                        // Only items in span index 0 get the dimen_7dp spacing; every other span
                        // gets none.
                        return spanIndex == 0 ? spacing : 0;
                    }
                }));
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AggregationAdapter(hostActivity, imageManager, getTrackInfo());
        recyclerView.setAdapter(adapter);
        // initTitleBar assigns titleBar here, and loadData uses it in cases 1 to 6.
        initTitleBar();
    }

    @Override
    public void onRetry() {
        loadData(false);
        // Unlike reload, a retry keeps pageIndex, so the current offset is sent again.
        showLoading();
    }

    public void reload() {
        pageIndex = 0;
        loadData(false);
        showLoading();
    }

    /**
     * refresh is true only when called from onRefresh. Types 1 to 4 pass it to their request
     * factories. Types 5 and 6 do not use it: type 5 pages by pageIndex and type 6 sends only
     * sourceId.
     */
    public final void loadData(boolean refresh) {
        switch (requestType) {
            case 1:
                titleBar.setTitle(title);
                TagAppsRequest.newTagAppsRequest(this, packageName, tagId, refresh).send();
                break;
            case 2:
                titleBar.getStringRes(R.string.edit_rec);
                AppListRequest.newAppListRequest(this, packageName, appType, refresh, "aggregate").send();
                break;
            case 3:
                titleBar.setTitle(title);
                DetailAppListRequest.newDetailAppListRequest(this, packageName, refresh, "aggregate").send();
                break;
            case 4:
                titleBar.setTitle(title);
                RecommendAppsRequest.newRecommendAppsRequest(this, packageName,
                        dataSource, 2, refresh).send();
                break;
            case 5:
                titleBar.getStringRes(R.string.top_search);
                // After a first page of 20 items pageIndex is 20, so the next call asks for offset
                // 20.
                SearchRecommendRequest.create(pageIndex, this).send();
                break;
            case 6:
                titleBar.getStringRes(R.string.hot_downloads);
                AppListBySourceRequest.create(sourceId, null, this).send();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }

    @Override
    public void onRefresh() {
        // Resetting first makes the response count as a refresh, which replaces appList instead of
        // appending to it.
        pageIndex = 0;
        loadData(true);
    }

    @Override
    public void onResponseSuccess(List<AppDetails> data, Object extra, boolean isCache) {
        if (!SystemUtils.isActivityAlive(hostActivity)) {
            return;
        }
        // reload and onRefresh zero pageIndex before requesting. So zero here means the answer to
        // a first-page request, and anything higher means a load-more.
        boolean isRefresh = pageIndex == 0;
        if (isRefresh) {
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete(true);
        }
        if (data != null) {
            // Each non-empty page moves pageIndex forward by its size. A refresh clears appList
            // first, so earlier entries are dropped.
            if (data != null && !data.isEmpty()) {
                if (isRefresh) {
                    appList.clear();
                }
                appList.addAll(data);
                if (isRefresh) {
                    adapter.updateApps(appList, logFrom);
                } else {
                    // The range starts at the header count plus the adapter's count minus the new
                    // items. With 1 header, 30 items after adding and 10 new ones, it starts at 21
                    // and spans 10.
                    recyclerView.getAdapter().notifyItemRangeInserted(recyclerView.getHeadersCount() + adapter.getItemCount() - data.size(), data.size());
                }
                pageIndex = pageIndex + data.size();
            } else {
                // An empty first page leads only to the empty view below. An empty later page
                // tells the recycler there is no more data.
                if (pageIndex >= 1) {
                    recyclerView.noMoreData();
                }
            }
        }
        // Only a first-page answer switches between content and empty. A null list on refresh
        // keeps whatever appList already held.
        if (isRefresh) {
            if (appList != null && appList.size() > 0) {
                showContent();
            } else {
                showEmpty();
            }
        }
    }

    @Override
    public void onResponseFailure(Exception error, Object extra) {
        if (!SystemUtils.isActivityAlive(hostActivity)) {
            return;
        }
        boolean isRefresh = pageIndex == 0;
        // A failed first page shows the empty view even if older items are still in appList. A
        // failed load-more keeps them and reports the failure to the recycler.
        if (isRefresh) {
            recyclerView.refreshComplete();
            showEmpty();
        } else {
            recyclerView.loadMoreComplete(false);
        }
    }

    public final void parseArguments(Bundle bundle) {
        if (bundle != null) {
            // Optional keys overwrite their fields only when present, so earlier values survive a
            // bundle that lacks them.
            if (bundle.containsKey("logF")) {
                logFrom = bundle.getString("logF");
            }
            if (bundle.containsKey("data_source")) {
                dataSource = bundle.getString("data_source");
            }
            if (bundle.containsKey("key_from_where")) {
                bundle.getString("key_from_where");
            }
            if (bundle.containsKey("key_source_id")) {
                sourceId = bundle.getInt("key_source_id");
            }
            // These keys are read unconditionally: a missing one yields null for strings and 0 for
            // the long and the int.
            appType = bundle.getString("appType");
            tagId = bundle.getLong("tagId");
            requestType = bundle.getInt("reqType");
            title = bundle.getString("title");
            packageName = bundle.getString("packageName");
        }
    }
}
