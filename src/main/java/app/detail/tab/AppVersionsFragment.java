/*
 * Lists the earlier versions of one app, read from the "intent_app" parcelable in the fragment
 * arguments when onNewIntent runs. With an app present, reload zeroes pageIndex and loadVersions
 * sends an OldVersionRequest keyed by the app's URL tag and that offset; without one, the host
 * activity is finished. Responses stamp each version with the app's package name and replace or
 * extend versionList. On a first page they then choose between the list and an empty page kept
 * inside the content layout. showContent and showEmpty are overridden to swap those two views.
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

import app.detail.adapter.OldVersionAdapter;
import app.detail.request.OldVersionRequest;
import app.fragment.BaseAppFragment;
import app.net.BaseRequest;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;
import app.util2.SystemUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.bean.AppOldVersionBean;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The historical version of the App
 *
 */
public class AppVersionsFragment extends BaseAppFragment
        implements XRecyclerView.LoadingListener, BaseRequest.Callback<List<AppOldVersionBean>> {

    public RequestManager imageManager;
    public FragmentActivity hostActivity;
    public XRecyclerView recyclerView;
    public OldVersionAdapter adapter;
    public AppDetails appDetails;
    /**
     * Item offset for the next request: zero for the first page, then increased by each non-empty
     * page's size.
     */
    public int pageIndex;
    public String logFrom;
    public View emptyView;
    public ToolbarView titleBar;
    public ArrayList<AppOldVersionBean> versionList = new ArrayList<>();

    public static AppVersionsFragment newInstance() {
        return new AppVersionsFragment();
    }

    public final void initTitleBar() {
        titleBar = (ToolbarView) getPresenter();
        titleBar.getStringRes(R.string.previous_versions);
        titleBar.hideDownloadNotice();
        titleBar.hideOverlay();
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return new ToolbarView(context);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_details_old_new, null);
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
    public void onContentCreated(View content, Bundle savedInstanceState) {
        recyclerView = content.findViewById(R.id.recycler);
        recyclerView.setLoadingListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OldVersionAdapter(hostActivity, imageManager, getTrackInfo());
        recyclerView.setAdapter(adapter);
        emptyView = content.findViewById(R.id.layout_empty_page);
        View retryBtn = emptyView.findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty page's button leaves the screen through the back action instead of
                // reloading.
                hostActivity.onBackPressed();
            }
        });
        initTitleBar();
    }

    @Override
    public void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        super.showContent();
    }

    @Override
    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // super.showEmpty is not called. Instead loading is hidden and the content kept visible,
        // because the empty page lives inside the content layout.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public void finishHostActivity() {
        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    /**
     * Reads the app from the arguments and reloads its versions, or finishes when there is none
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // The intent is only checked for null; the app and the log source come from the fragment's
        // arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("logF")) {
                logFrom = bundle.getString("logF");
            }
            // A null bundle leaves appDetails as it was, while a bundle without the key sets it to
            // null and leads to finishing.
            appDetails = bundle.getParcelable("intent_app");
        }
        if (appDetails == null) {
            finishHostActivity();
        } else {
            reload();
        }
    }

    public void reload() {
        pageIndex = 0;
        loadVersions();
        showLoading();
    }

    public final void loadVersions() {
        // Dereferences appDetails, so every caller relies on onNewIntent having stored a non-null
        // app first.
        OldVersionRequest.newOldVersionRequest(appDetails.getUrlTag(), pageIndex, this).send();
    }

    @Override
    public void onLoadMore() {
        loadVersions();
    }

    @Override
    public void onRefresh() {
        // Zeroing first makes the callback treat the answer as a refresh that replaces
        // versionList.
        pageIndex = 0;
        loadVersions();
    }

    @Override
    public void onRetry() {
        loadVersions();
        showLoading();
    }

    @Override
    public void onResponseSuccess(List<AppOldVersionBean> data, Object extra, boolean isCache) {
        if (!SystemUtils.isActivityAlive(hostActivity)) {
            return;
        }
        // Zero means the reply to a first-page request, since reload and onRefresh reset pageIndex
        // before sending.
        boolean isRefresh = pageIndex == 0;
        if (isRefresh) {
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete(true);
        }
        if (data != null) {
            for (AppOldVersionBean versionBean : data) {
                // Every returned version is given the app's package name before it is stored or
                // shown.
                versionBean.setPackageName(appDetails.getPackageName());
            }
            if (data.isEmpty()) {
                // An empty first page falls through to the empty page; an empty later page marks
                // the end of the data.
                if (pageIndex >= 1) {
                    recyclerView.noMoreData();
                }
            } else {
                if (isRefresh) {
                    versionList.clear();
                }
                // Read before addAll, so it points just past the current rows. With 1 header and
                // 20 rows, the 10 new rows are announced from position 21.
                int insertStart = recyclerView.getHeadersCount() + adapter.getItemCount();
                versionList.addAll(data);
                if (isRefresh) {
                    adapter.updateVersions(versionList, logFrom);
                } else {
                    recyclerView.getAdapter().notifyItemRangeInserted(insertStart, data.size());
                }
                // Example: pages of 20 and then 10 move the offset from 0 to 20 to 30.
                pageIndex = pageIndex + data.size();
            }
        }

        // Only first-page answers switch views; a null list on refresh leaves versionList as it
        // was.
        if (isRefresh) {
            if (versionList != null && versionList.size() > 0) {
                showContent();
            } else {
                showEmpty(); // No historical version information
            }
        }
    }

    @Override
    public void onResponseFailure(Exception error, Object extra) {
        if (!SystemUtils.isActivityAlive(hostActivity)) {
            return;
        }
        boolean isRefresh = pageIndex == 0;
        // A failed first page shows the empty page. A failed load-more keeps the rows and tells
        // the recycler it failed.
        if (isRefresh) {
            recyclerView.refreshComplete();
            showEmpty();
        } else {
            recyclerView.loadMoreComplete(false);
        }
    }
}
