/*
 * Shows a paged list of game information entries for the app stored under "intent_app" in the
 * fragment arguments. The list sits beneath a float header bound to that app and a toolbar whose
 * listeners open downloads and search. pageIndex counts pages from 1: onLoadMore increments it,
 * onRefresh puts it back to 1, and loadInformation requests that page in pages of 12. A success
 * clears the list on page 1, appends otherwise, and passes the full list to the adapter. A failed
 * later page decrements pageIndex. onNewIntent starts a request only when onCreate found an app.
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

import app.detail.adapter.GameInfoAdapter;
import app.detail.request.GameNewsRequest;
import app.fragment.BaseAppFragment;
import app.net.BaseRequest;
import app.ui.widget.BaseCardView;
import app.ui.widget.DividerItemDecoration;
import app.ui.widget.ToolbarView;
import app.util2.DrawableFactory;
import app.util2.SystemUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.activity.SearchActivity;
import com.mobile.indiapp.appdetail.bean.GameInformation;
import com.mobile.indiapp.appdetail.component.AppDetailFloatHeaderView;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.widget.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GameInformationFragment extends BaseAppFragment
        implements XRecyclerView.LoadingListener, BaseRequest.Callback<List<GameInformation>> {

    public RequestManager imageManager;
    public FragmentActivity hostActivity;
    public XRecyclerView recyclerView;
    public GameInfoAdapter adapter;
    public AppDetails appDetails;
    public List<GameInformation> infoList = new ArrayList<>();
    public ToolbarView titleBar;
    /**
     * A page number, not an item offset; 1 marks the first page.
     */
    public int pageIndex = 1;

    public static GameInformationFragment newInstance() {
        return new GameInformationFragment();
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
        titleBar.getStringRes(R.string.information);
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return new ToolbarView(context);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_details_information, null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageManager = com.bumptech.glide.Glide.with(this);
        hostActivity = getActivity();
        setHasHeader(true);
        setFullScreen(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stored once in onCreate; the header binding and every request read it, and
            // loadInformation dereferences it.
            appDetails = bundle.getParcelable("intent_app");
        }
    }

    @Override
    public void onContentCreated(final View content, Bundle savedInstanceState) {
        rootLayout.setBackgroundResource(R.color.information_list_bg);
        recyclerView = content.findViewById(R.id.recycler);
        recyclerView.setLoadingListener(this);
        recyclerView.setLoadingMoreEnabled(true);
        final int spacing = (int) this.getResources().getDimension(R.dimen.dimen_7dp);
        int mLineColor = getResources().getColor(R.color.white_bg);
        recyclerView.addItemDecoration(new DividerItemDecoration(mLineColor, 8,
                new DividerItemDecoration.ThresholdSpacing(spacing)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GameInfoAdapter(hostActivity, imageManager);
        recyclerView.setAdapter(adapter);
        AppDetailFloatHeaderView floatHeaderView = rootLayout.findViewById(R.id.tool_bar);
        floatHeaderView.bindDetails(imageManager, appDetails, null, "150_9_2_3_0", null);
        floatHeaderView.applyTheme(R.drawable.button_download_alph_blue_selector,
                R.color.action_blue,
                R.color.dialog_bg_blue);
        initTitleBar();
    }

    @Override
    public void onRetry() {
        loadInformation();
        showLoading();
    }

    @Override
    public void onResponseSuccess(List<GameInformation> gameInformations, Object extra, boolean isCache) {
        if (!SystemUtils.isActivityAlive(hostActivity)) {
            return;
        }
        // Page 1 at this point means the reply to a refresh or to the first request.
        boolean isRefresh = (1 == pageIndex);
        if (gameInformations != null) {
            if (gameInformations.isEmpty()) {
                // Any empty page, including page 1, reports no more data and keeps infoList as it
                // was, so old entries stay visible after an empty refresh.
                recyclerView.noMoreData();
            } else {
                if (pageIndex == 1) {
                    infoList.clear();
                }
                infoList.addAll(gameInformations);
            }
        }
        if (infoList != null && infoList.size() > 0) {
            // The adapter receives the full accumulated list each time. The view state follows
            // that list, not the page just received.
            adapter.setGames(infoList);
            showContent();
        } else {
            showEmpty();
        }
        // Refresh or load-more completion is reported only after the views are updated.
        if (isRefresh) {
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete(true);
        }
    }

    @Override
    public void onResponseFailure(Exception error, Object extra) {
        if (!SystemUtils.isActivityAlive(hostActivity)) {
            return;
        }
        boolean isRefresh = pageIndex == 1;
        if (isRefresh) {
            recyclerView.refreshComplete();
            // A failed first page shows the empty view even when entries from earlier pages are
            // still held.
            showEmpty();
        } else {
            // Undoes the increment from onLoadMore: a failed page 4 returns pageIndex to 3, so the
            // next load-more asks for page 4 again.
            pageIndex--;
            recyclerView.loadMoreComplete(false);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // No reset happens here. With pageIndex still at 1 the reply replaces the list; at a
        // higher page it appends.
        if (appDetails != null) {
            loadInformation();
        }
    }

    @Override
    public void onLoadMore() {
        // Advanced before sending, so the request and the later callback see the same page number.
        pageIndex++;
        loadInformation();
    }

    @Override
    public void onRefresh() {
        // Back to page 1, so the reply clears infoList before adding.
        pageIndex = 1;
        loadInformation();
    }

    public final void loadInformation() {
        // Fixed size of 12 per page; appDetails must be non-null here.
        GameNewsRequest.newGameNewsRequest(this, appDetails.getPublishId(), pageIndex,
                12, false).send();
    }
}
