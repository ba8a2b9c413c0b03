/*
 * Shows a paged list of new apps or games for one content type ("app" or "game") and one rank type
 * (1 to 3), loaded through NewAppListRequest. onNewIntent reads both values from a link URI or
 * from extras, then resets to page 1 and logs a page view. Responses arrive in onResponseSuccess
 * or onResponseFailure, which fill appList, advance page and end the list's refresh or load-more
 * state. A flag stored once in onCreate, true when the device had no connection at creation, picks
 * between two layouts: a full-screen image header that fades into the toolbar as the list scrolls,
 * or a plain toolbar with tinted icons. Before display, entries for installed packages may be
 * swapped for replacement details held by UpdateManager.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.net.request.NewAppListRequest;
import app.home.list.RecommendAppAdapter;
import link.router.LinkIntents;
import app.stat2.StatisticsManager;
import app.ui.widget.ColorUtils;
import app.ui.widget.DividerItemDecoration;
import app.ui.widget.ResultListener;
import app.ui.widget.ToolbarView;
import app.update.PackageManagerHelper;
import app.update.PortalConfigManager;
import app.update.UpdateManager;
import app.util2.DrawableFactory;
import app.util2.ListUtils;
import app.util2.NetworkUtils;
import app.util2.SystemUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.activity.SearchActivity;
import com.mobile.indiapp.activity.SubNewActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.NewSortConfigBean;
import com.mobile.indiapp.widget.xrecycler.HomeRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NewSortFragment extends BaseAppFragment implements HomeRecyclerView.LoadingListener, ResultListener, BaseRequest.Callback<List<AppDetails>> {
    public com.bumptech.glide.RequestManager requestManager;
    public HomeRecyclerView listView;
    public ToolbarView headerBar;

    /**
     * Next 1-based page to request; reset to 1 by refresh or a new intent, and advanced only after
     * a non-empty response.
     */
    public int page = 1;
    /**
     * Values 1, 2 and 3 select the daily, weekly and update-hits lists in getTitle, getSubtitle
     * and getSortConfig; other values give empty text.
     */
    public int rankType = 1;
    /**
     * Must be non-null once titles are built, since a switch on a null String throws
     * NullPointerException.
     */
    public String contentType;

    public List<AppDetails> appList = new ArrayList<AppDetails>();
    public RecommendAppAdapter adapter;

    public ImageView headerImage;
    public TextView descriptionText;
    public TextView titleText;
    public View headerContainer;
    /**
     * Captured once in onCreate and not re-evaluated when connectivity changes; true selects the
     * full-screen header layout and the scroll-driven styling.
     */
    public boolean isNetworkUnavailable;
    public Drawable placeholderDrawable;
    /**
     * Scroll progress through the header, clamped to 0..1 in onStateChanged.
     */
    public float headerScrollRatio;
    public int headerHeight;
    public FragmentActivity hostActivity;
    public int accentColor;

    public static NewSortFragment newInstance() {
        return new NewSortFragment();
    }

    @Override
    public void onRetry() {
        // Keeps the current page, unlike reloadFirstPage, so a failed load-more is retried for the
        // same page.
        loadData(false);
        showLoading();
    }

    public final void reportPageShow() {
        // Same template as buildRequestUrl but with 1 as the last argument; the result is logged
        // under event id "10001".
        String actionFormat = SubNewActivity.formatUrl("156_2_{category}_{data}_{action}",
                contentType, rankType, 1);
        StatisticsManager.getInstance().logEvent("10001", actionFormat);
    }

    public final void updateHeader() {
        headerBar.setTitle(getTitle());
        // Full-screen mode fills the image header from the portal config and falls back to the
        // default image when no URL is set.
        if (isNetworkUnavailable) {
            NewSortConfigBean configBean = getSortConfig();

            String url = configBean.getImage();
            titleText.setText(configBean.getTitle());
            descriptionText.setText(configBean.getDescribe());
            if (!TextUtils.isEmpty(url)) {
                requestManager.asDrawable()
                        .load(url)
                        .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.featured_image_default)
                                .centerCrop())
                        .into(headerImage);
            } else {
                headerImage.setImageResource(R.drawable.featured_image_default);
            }

            // Puts the toolbar back in its transparent look (icon alpha 0, light theme, white
            // title), which matches the top of the header image.
            resetHeaderStyle();
        } else {
            // Plain mode shows both icons, each tinted through DrawableFactory.wrapDrawable with
            // two parallel arrays that pair each int with a colour.
            headerBar.setSecondIconVisible(true);
            headerBar.setThirdIconVisible(true);

            headerBar.setSecondIconDrawable(DrawableFactory.wrapDrawable(androidx.core.content.ContextCompat.getDrawable(hostActivity, R.drawable.home_mine),
                    new int[]{1, 2},
                    new int[]{0xff717171, 0xffe5e5e5}));
            headerBar.setThirdIconDrawable(DrawableFactory.wrapDrawable(androidx.core.content.ContextCompat.getDrawable(hostActivity, R.drawable.home_search),
                    new int[]{1, 2},
                    new int[]{0xff717171, 0xff575757}));

        }
    }

    /**
     * Returns an empty string for any contentType other than "app" or "game", or for a rankType
     * outside 1 to 3.
     */
    public final String getSubtitle() {
        String subTitle = "";
        switch (contentType) {
            case "app":
                switch (rankType) {
                    case 1:
                        subTitle = "Newest apps selected for you!";
                        break;
                    case 2:
                        subTitle = "Weekly new & noteworthy apps.";
                        break;
                    case 3:
                        subTitle = "Popular apps updated recently!";
                        break;
                }
                break;
            case "game":
                switch (rankType) {
                    case 1:
                        subTitle = "Newest games selected for you!";
                        break;
                    case 2:
                        subTitle = "Weekly new & noteworthy games.";
                        break;
                    case 3:
                        subTitle = "Popular games updated recently!";
                        break;
                }
                break;
            default:
                subTitle = "";
                break;
        }
        return subTitle;
    }

    /**
     * Titles for rank types 2 and 3 are the same for apps and games; unmatched values give an
     * empty string.
     */
    public final String getTitle() {
        StringBuilder title = new StringBuilder();
        switch (contentType) {
            case "app":
                switch (rankType) {
                    case 1:
                        title.append("Daily New Apps");
                        break;
                    case 2:
                        title.append("Weekly New Released");
                        break;
                    case 3:
                        title.append("Update Hits");
                        break;
                }
                break;
            case "game":
                switch (rankType) {
                    case 1:
                        title.append("Daily New Games");
                        break;
                    case 2:
                        title.append("Weekly New Released");
                        break;
                    case 3:
                        title.append("Update Hits");
                        break;
                }
                break;
        }
        return title.toString();
    }

    //生成请求地址(为列表更新getsource)
    public final String buildRequestUrl() {
        // Same template as reportPageShow with null in place of 1; onResponseSuccess hands the
        // result to the adapter as the source tag of the listed items.
        return SubNewActivity.formatUrl("156_2_{category}_{data}_{action}",
                contentType, rankType, null);
    }

    /**
     * Looks up the portal config by a rank-specific key joined to contentType, e.g. rankType 2
     * with "game" gives "weekNewSortTopgame". A missing bean, or a blank title or description, is
     * filled from getTitle and getSubtitle. A rankType outside 1 to 3 skips the lookup and builds
     * a fresh bean from the local title and subtitle.
     */
    public final NewSortConfigBean getSortConfig() {
        NewSortConfigBean configBean = null;
        String key = null;
        if (rankType == 1) {
            key = "todayNewSortTop";
        } else if (rankType == 2) {
            key = "weekNewSortTop";
        } else if (rankType == 3) {
            key = "updateHitsNewSortTop";
        } else {
            key = "";
        }

        if (TextUtils.isEmpty(key)) {
            configBean = new NewSortConfigBean();
            configBean.setTitle(getTitle());
            configBean.setDescribe(getSubtitle());
        } else {
            configBean = PortalConfigManager.getInstance().getNewSortConfig(key + contentType);
            if (configBean == null) {
                configBean = new NewSortConfigBean();
            }

            if (TextUtils.isEmpty(configBean.getTitle())) {
                configBean.setTitle(getTitle());
            }

            if (TextUtils.isEmpty(configBean.getDescribe())) {
                configBean.setDescribe(getSubtitle());
            }
        }

        return configBean;
    }

    public void reloadFirstPage() {
        // Starts over from page 1 and shows the loading view while the request runs.
        page = 1;
        loadData(false);
        showLoading();
    }

    public final void resetHeaderStyle() {
        headerBar.setIconAlpha(0);
        headerBar.setSecondIconVisible(true);
        headerBar.setThirdIconVisible(true);

        headerBar.applyLightTheme();
        headerBar.setTitleColor(Color.WHITE);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_new_sort, null);
        return contentView;

    }

    @Override
    public void onLoadMore() {
        // Requests the current page, which onResponseSuccess has already moved past the last page
        // it loaded.
        loadData(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = com.bumptech.glide.Glide.with(this);
        hostActivity = getActivity();
        accentColor = hostActivity.getResources().getColor(R.color.accent_color);
        setHasHeader(true);
        // Connectivity is sampled here, before onContentCreated, because that method builds the
        // header layout from this flag.
        isNetworkUnavailable = !NetworkUtils.isNetworkConnected(hostActivity);
        setFullScreen(isNetworkUnavailable);
    }

    @Override
    public void onResponseFailure(Exception e, Object object) {
        if (!SystemUtils.isActivityAlive(hostActivity) || !SystemUtils.isFragmentAlive(this)) {
            return;
        }

        // A failure on the first page ends pull-to-refresh and shows an empty view when a network
        // is available, or a network-error view otherwise; a failure on a later page only ends the
        // load-more state and keeps the loaded items.
        if (1 == page) {
            listView.refreshComplete(false);
            if (NetworkUtils.isNetworkAvailable(hostActivity)) {
                showEmpty();
            } else {
                showNetError();
            }
        } else {
            listView.loadingComplete(false);
        }
    }

    @Override
    public void onContentCreated(View contentView, @Nullable Bundle savedInstanceState) {
        listView = contentView.findViewById(R.id.ll_content);
        listView.setLoadingListener(this);

        headerImage = contentView.findViewById(R.id.iv_image);
        headerContainer = contentView.findViewById(R.id.header_container);
        descriptionText = contentView.findViewById(R.id.iv_description);
        titleText = contentView.findViewById(androidx.lifecycle.extensions.R.id.title);

        placeholderDrawable = getResources().getDrawable(R.drawable.standard_action_bar_bg_bg);
        headerHeight = (int) getResources().getDimension(R.dimen.home_header_height);


        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        listView.setLayoutManager(layoutManager);
        adapter = new RecommendAppAdapter(hostActivity, requestManager, getTrackInfo());
        listView.setAdapter(adapter);

        // In full-screen mode the header container sits over the list, so a transparent spacer of
        // headerHeight is added on top to push the first item below it, and scroll callbacks drive
        // onStateChanged.
        if (isNetworkUnavailable) {
            listView.setScrollViewCallbacks(this);
            headerContainer.setVisibility(View.VISIBLE);
            int topSpacing = (int) getResources().getDimension(R.dimen.list_item_padding);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(1, new DividerItemDecoration.ThresholdSpacing(topSpacing, 0));
            listView.addItemDecoration(dividerItemDecoration);
            View headerView = new View(hostActivity);
            headerView.setLayoutParams(new ViewGroup.LayoutParams(1, headerHeight));
            listView.addHeaderToTop(headerView);
        } else {
            // Plain mode has no image header, only a list_item_padding spacer above the first
            // item.
            headerContainer.setVisibility(View.GONE);
            int headerPadding = (int) getResources().getDimension(R.dimen.list_item_padding);
            View headerView = new View(hostActivity);
            headerView.setLayoutParams(new ViewGroup.LayoutParams(1, headerPadding));
            listView.addHeaderToTop(headerView);
        }


        // getPresenter returns the view built by createPresenter, which is a ToolbarView.
        headerBar = (ToolbarView) getPresenter();

        // The toolbar's action opens the download manager, and its image opens search.
        headerBar.setActionListener(new ToolbarView.ActionListener() {
            @Override
            public void onAction(View actionView) {
                DownloadManagerActivity.start(hostActivity);
            }
        });

        headerBar.setImageListener(new ToolbarView.ImageListener() {
            @Override
            public void onImageClick(View imageView) {
                SearchActivity.start(hostActivity);
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Pull-to-refresh is the only caller that passes true; the flag goes unchanged to
        // NewAppListRequest.
        loadData(true);
    }

    public final void loadData(boolean overwrite) {
        okhttp3.Call request = NewAppListRequest.create(this, page, contentType, rankType, overwrite).send();
        // Binds the call to this fragment through RequestCanceller so the call can be cancelled
        // along with the fragment.
        RequestCanceller.from(this).bindCancel(request);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (!LinkIntents.isEmptyUri(data)) {
            // A missing or non-numeric parameter falls back to 1. Values 0 and 4 pass the range
            // check below, but have no title or config key.
            try {
                rankType = Integer.valueOf(data.getQueryParameter("rankType"));
            } catch (NumberFormatException e) {
                rankType = 1;
            }
            contentType = data.getQueryParameter("type");

            if (rankType < 0 || rankType > 4) {
                rankType = 1;
            }

            if (!"app".equalsIgnoreCase(contentType)
                    && !"game".equalsIgnoreCase(contentType)) {
                contentType = "app";
            }
        }

        // Extras are read after the URI, so key_rank_type and key_type override the link values,
        // and they are used as given, without the range and type checks above.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("key_rank_type")) {
                rankType = bundle.getInt("key_rank_type");
            }
            if (bundle.containsKey("key_type")) {
                contentType = bundle.getString("key_type");
            }
        }

        reloadFirstPage();
        reportPageShow();
    }

    @Override
    public void onStateChanged(int stateX, boolean isLabeled) {
        // Scroll styling only applies in full-screen header mode.
        if (!isNetworkUnavailable) {
            return;
        }
        //滑动过程的处理。
        if (headerBar.getViewHeight() > 0) {
            float y;
            y = stateX;
            // Worked example: headerHeight 200 and stateX 50 give a ratio of 0.25. The header
            // moves up 50 px, the description alpha is 0.75, the toolbar background alpha is
            // (int)(0.25 * 255) = 63 and icon alpha is 0.25. Any stateX of 200 or more gives 1,
            // and a negative stateX gives 0.
            headerScrollRatio = Math.max(0.0f, Math.min(1.0f, y * (1.0f) / headerHeight));

            headerContainer.setTranslationY(-headerScrollRatio * headerHeight);
            descriptionText.setAlpha(1.0f - headerScrollRatio);

            // The description text colour fades in step with its view alpha.
            int textColor = ColorUtils.withAlpha(1.0f - headerScrollRatio, accentColor);
            descriptionText.setTextColor(textColor);

            placeholderDrawable.setAlpha((int) (headerScrollRatio * 255.0f));
            headerBar.setViewBackground(placeholderDrawable);
            final int whiteColor = 0xffffffff;
            final int  themeColor = 0xff343434;
            // Blends white and 0xff343434 by the ratio, so the title colour follows the toolbar
            // background as it fades in.
            int blended = ColorUtils.blendColors(whiteColor, themeColor, headerScrollRatio);
            headerBar.setTitleColor(blended);
            headerBar.setIconAlpha(headerScrollRatio);
        }

    }

    @Override
    public ToolbarView createPresenter(Context context) {
        return new ToolbarView(context);
    }

    @Override
    public void onResponseSuccess(List<AppDetails> dataList, Object object, boolean isCache) {
        if (!SystemUtils.isActivityAlive(hostActivity) || !SystemUtils.isFragmentAlive(this)) {
            return;
        }

        // Captured before page is incremented, so the completion call at the end matches the page
        // this response answered.
        boolean isDefaultPage = (1 == page);
        if (dataList != null) {
            if (dataList.isEmpty()) {
                // An empty page marks the end of the list; page is not advanced.
                listView.setNoMoreData();
            } else {
                // Swaps replacement entries into dataList before the merge; passing true also
                // refreshes the adapter if anything changed.
                mergeInstalledDetails(dataList, true);

                // The first page replaces earlier content and builds the header only once data
                // exists.
                if (1 == page) {
                    appList.clear();
                    updateHeader();
                }
                appList.addAll(dataList);
                // Duplicates across pages are removed, and the returned list becomes appList.
                appList = ListUtils.removeDuplicates(appList);
                page++;

                // Short lists keep fetching. For example, a first page of 4 items moves page to 2,
                // and since 4 < 10, page 2 loads at once. This repeats until the list holds 10
                // items or the response for page 6 has moved page to 7.
                if (page <= 6 && appList.size() < 10) {
                    loadData(false);
                }
            }
        }

        // A null dataList skips merging, so the view shows whatever appList already held.
        if (appList.isEmpty()) {
            showEmpty();
        } else {
            adapter.setApps(appList);
            adapter.setSourceTag(buildRequestUrl());
            showContent();
        }

        if (isDefaultPage) {
            listView.refreshComplete(true);
        } else {
            listView.loadingComplete(true);
        }

    }

    /**
     * 根据已安装版本信息对 当前版本请求回来的替换应用信息的更新用户界面
     */
    public final void mergeInstalledDetails(List<AppDetails> dataList, boolean needNotify) {

        // Returns unchanged when dataList, the replacement map or the installed-package map is
        // empty. Otherwise each entry whose package is installed and has no entry in the update
        // map is replaced in place by its replacement. An installed package that also appears in
        // the update map is left as it is.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        ConcurrentHashMap<String, AppDetails> replaceAppMap = UpdateManager.getInstance().getReplaceApps();
        if (replaceAppMap == null || replaceAppMap.isEmpty()) {
            return;
        }

        androidx.collection.ArrayMap<String, PackageInfo> packageInfoMap = PackageManagerHelper.getInstance().getPackageMap();
        if (packageInfoMap == null || packageInfoMap.isEmpty()) {
            return;
        }

        ConcurrentHashMap<String, AppUpdateBean> updateAppMap = UpdateManager.getInstance().getUpdateApps();

        Set<String> packageNames = packageInfoMap.keySet();
        Set<String> updatePackageNames = updateAppMap.keySet();

        boolean hasReplace = false;
        int size = dataList.size();
        // Replacing by index keeps the list's positions and size unchanged.
        for (int i = 0; i < size; i++) {
            String packageName = dataList.get(i).getPackageName();
            if (packageNames.contains(packageName) && !updatePackageNames.contains(packageName)) {
                AppDetails replaceApp = replaceAppMap.get(packageName);
                if (replaceApp != null) {
                    dataList.set(i, replaceApp);
                    hasReplace = true;
                }
            }
        }

        // The adapter is refreshed only when the caller asks, something was replaced and the
        // adapter exists.
        if (needNotify && hasReplace && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


}
