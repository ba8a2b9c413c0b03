/*
 * Shows the detail screen of one special: a header with cover image and author or description,
 * then grouped apps with ads, a trailing detail entry and a recommendation block. onNewIntent
 * reads the special id and options from the intent URI and the fragment arguments, then loadData
 * sends the detail request. onResponseSuccess flattens the groups into items, binds the header,
 * may start an automatic download of the first app, and only then requests recommendations, which
 * are appended when they arrive. Scrolling fades the title bar in through onStateChanged. A failed
 * or empty detail shows the empty state, which can send the user back to the main screen.
 */
package app.specials.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ad.popup.AdListUtils;
import app.ad.popup.AdLoader;
import app.download.DownloadTaskHelper;
import app.fragment.BaseAppFragment;
import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.stat.report.DownloadStatReporter;
import app.specials.detail.SpecialDetailHeader;
import app.specials.detail.SpecialDetailStats;
import app.specials.detail.adapter.SpecialDetailAdapter;
import specials.request.SpecialDetailRequest;
import specials.request.SpecialRecommendRequest;
import app.stat2.StatisticsManager;
import app.update.DownloadController;
import app.update.PackageManagerHelper;
import app.update.StatusBarUtils;
import app.util2.ListUtils;
import app.util2.SystemUtils;
import app.ui.widget.BaseCardView;
import app.ui.widget.ColorUtils;
import app.ui.widget.ResultListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import okhttp3.Call;

import com.prinerel.ad.remoteconfig.AdRemoteConfigManager;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.specials.bean.SpecialDetail;
import com.mobile.indiapp.biz.specials.bean.SpecialDetailAppGroup;
import com.mobile.indiapp.biz.specials.bean.SpecialDetailItem;
import com.mobile.indiapp.biz.specials.bean.SpecialRecommendData;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.utils.StringUtils;
import com.mobile.indiapp.widget.xrecycler.HomeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpecialDetailFragment extends BaseAppFragment
        implements HomeRecyclerView.LoadingListener, ResultListener, BaseRequest.Callback {
    public HomeRecyclerView recyclerView;
    public RequestManager imageLoader;

    public ImageView headerImage;
    public TextView descriptionText;
    public ImageView authorIcon;
    public TextView authorName;
    public TextView authorDescription;
    /**
     * Top bar drawable loaded once in onContentCreated; its alpha is rewritten on every scroll
     * update.
     */
    public Drawable headerBackground;

    public FragmentActivity activity;
    public SpecialDetail specialDetail;
    public SpecialDetailHeader headerAdapter;
    public SpecialDetailAdapter itemAdapter;

    /**
     * Flattened list given to the adapter: a title item per group, that group's apps with any ads,
     * one trailing item holding the whole detail, and later the recommendation item.
     */
    public List<SpecialDetailItem> items;
    public String logF;
    /**
     * Optional cover URL from the arguments; when set it is used instead of the detail's own icon.
     */
    public String picture;
    /**
     * Extra key/value pairs handed to the adapter; replaced outright by the "keymap" argument when
     * that key is present.
     */
    public HashMap<String, String> keyMap = new HashMap<String, String>();
    public String category;
    /**
     * Id sent with both the detail and the recommend request; taken from the URI, then the
     * arguments, then the digits of dataSource.
     */
    public String specialId;
    public String dataSource;
    public boolean returnHome;
    public String fromWhere;
    /**
     * Last computed title bar opacity, kept between 0 and 1.
     */
    public float alpha;

    /**
     * Set only when the URI has download=1; autoDownloadApp clears it once it gets past its
     * guards.
     */
    public boolean autoDownload;
    /**
     * First app of the first group that has apps; it is assigned only while null, so a later
     * response keeps the earlier app.
     */
    public AppDetails firstApp;
    public View headerView;

    public static SpecialDetailFragment newInstance() {
        return new SpecialDetailFragment();
    }

    @Override
    public void onRetry() {
        // Re-requests the detail without forcing a refresh and puts the loading state back.
        requestDetail(false);
        showLoading();
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        // With return_home set, an empty result opens the main screen and finishes this activity
        // instead of leaving the user on an empty page.
        if (returnHome) {
            MainActivity.start(activity);
            getActivity().finish();
        }
    }

    /**
     * Requires specialDetail to be set. The cover uses picture first, then specialDetail.icon, and
     * the placeholder when both are empty.
     */
    public final void bindSpecialDetail() {
        String headerIcon = picture;
        if (TextUtils.isEmpty(headerIcon)) headerIcon = specialDetail.icon;
        if (!TextUtils.isEmpty(headerIcon)) {
            imageLoader.asDrawable().load(headerIcon)
                    .apply(RequestOptions.placeholderOf(R.drawable.item_placeholder_recommendation).centerCrop())
                    .into(headerImage);
        } else {
            headerImage.setImageResource(R.drawable.item_placeholder_recommendation);
        }
        // The author block needs both an author icon and a name; without them the plain
        // description is shown, and with no description either, the description's parent view is
        // hidden.
        if (!TextUtils.isEmpty(specialDetail.authorIcon) && !TextUtils.isEmpty(specialDetail.name)) {
            imageLoader.asDrawable().load(specialDetail.authorIcon)
                    .apply(RequestOptions.placeholderOf(R.drawable.default_icon).circleCrop())
                    .into(authorIcon);
            authorName.setText(specialDetail.name);
            authorDescription.setText(specialDetail.description);
            descriptionText.setVisibility(View.GONE);
            ((View)authorName.getParent()).setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(specialDetail.description)){
            descriptionText.setText(specialDetail.description);
            descriptionText.setVisibility(View.VISIBLE);
            ((View)authorName.getParent()).setVisibility(View.GONE);
        } else {
            ((View)descriptionText.getParent()).setVisibility(View.GONE);
        }
        headerAdapter.setSpecialDetail(specialDetail);
    }

    /**
     * Starts downloading firstApp when the intent asked for it and the app is not installed, tags
     * the task with the entry point, and reports the click and the download event.
     */
    public final void autoDownloadApp() {
        if (!autoDownload) return;
        if (specialDetail == null) return;
        if (firstApp == null) return;

        // An app that is already installed is not downloaded, but the flag below is still cleared.
        if (firstApp != null && !PackageManagerHelper.getInstance().isInstalled(firstApp.getPackageName())) {
            // "(C)" marks the entry point: 1 notification, 2 lock screen, 3 splash
            String fFrom = "88_0_0_(C)_0";
            if ("notification".equalsIgnoreCase(fromWhere)) {
                fFrom = fFrom.replace("(C)", "1");
            } else if ("lockscreen".equalsIgnoreCase(fromWhere)) {
                fFrom = fFrom.replace("(C)", "2");
            } else if ("splash".equalsIgnoreCase(fromWhere)) {
                fFrom = fFrom.replace("(C)", "3");
            }
            if (!TextUtils.isEmpty(firstApp.getApkDownloadUrl())) {
                // Passes the APK URL and fFrom to appendTrackingParams and stores the result as
                // the download address; skipped when the app has no URL.
                firstApp.setDownloadAddress(DownloadTaskHelper.appendTrackingParams(firstApp.getApkDownloadUrl(), fFrom));
            }
            DownloadTaskInfo taskInfo = DownloadTaskHelper.buildTask(0, firstApp, 2);
            HashMap<String, String> params = new HashMap<>();
            params.put("apptype", taskInfo.getAppType());
            // The gzip fields are added only when the app carries gzip info.
            if (firstApp.getGzInfo() != null) {
                params.put("isGzip", "1");
                params.put("saveSize", String.valueOf(firstApp.getSaveSize()));
            }
            params.put("fileSize", String.valueOf(firstApp.getFileSize()));
            taskInfo.setFromF(fFrom);
            taskInfo.setFromLogtype("10003");
            DownloadController.getInstance().startDownload(taskInfo);
            DownloadStatReporter.reportClickDownloadWithTask("10003", fFrom, taskInfo);
            // apkType is read from the built task, so it is added after buildTask.
            params.put("apkType", taskInfo.getIsXapk() ? "xapk" : "apk");
            StatisticsManager.getInstance().reportDownloadEvent("10003", null, taskInfo.getPackageName(),
                    fFrom, params);
        }

        // Reached only when specialDetail and firstApp are both set; the early returns above leave
        // the flag on for a later response.
        autoDownload = false;
    }

    public void loadData() {
        requestDetail(false);
        showLoading();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_specials_detail, null);
    }

    @Override
    public void onContentCreated(View content, Bundle savedInstanceState) {
        // Pull-down refresh and load-more are both switched off, so this list only ever holds the
        // one detail response.
        recyclerView = content.findViewById(R.id.recycler_view);
        LinearLayoutManager mgr = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mgr);
        recyclerView.setLoadingListener(this);
        recyclerView.setScrollViewCallbacks(this);
        recyclerView.setPullDownRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        // Inflated against the content view for its layout params but not attached; addHeaderToTop
        // places it above the adapter's items.
        headerView = LayoutInflater.from(activity).inflate(R.layout.couch_view_detail_header, (ViewGroup) content, false);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerImage = headerView.findViewById(R.id.header_image);
        headerView.findViewById(R.id.author_layout);
        descriptionText = headerView.findViewById(R.id.description_text);
        headerBackground = getResources().getDrawable(R.drawable.top_bar_bg);
        authorIcon = headerView.findViewById(R.id.author_icon);
        authorName = headerView.findViewById(R.id.author_name);
        authorDescription = headerView.findViewById(R.id.author_description);
        recyclerView.addHeaderToTop(headerView);

        // Needs activity, which onCreate sets before the content is created.
        itemAdapter = new SpecialDetailAdapter(activity, imageLoader, getTrackInfo());
        recyclerView.setAdapter(itemAdapter);

        // The presenter is the SpecialDetailHeader made by createPresenter; it starts transparent
        // with a white title, and onStateChanged changes both while scrolling.
        headerAdapter = (SpecialDetailHeader) getPresenter();
        headerAdapter.setViewBackgroundColor(Color.TRANSPARENT);
        headerAdapter.setTitleColor(Color.WHITE);
    }

    @Override
    public void onLoadMore() {
        requestDetail(false);
    }

    /**
     * Sends the detail request with this fragment as the callback and binds the call to
     * RequestCanceller for this fragment.
     */
    public final void requestDetail(boolean refresh) {
        Call request = SpecialDetailRequest.create(this, specialId, refresh)
                .send();
        RequestCanceller.from(this).bindCancel(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = Glide.with(this);
        // Cached for the layout manager, the header inflation and the liveness checks in the
        // response callbacks.
        activity = getActivity();
        activity.getResources().getColor(R.color.main_visible_icon);
        setHasHeader(true);
        setFullScreen(true);
    }

    @Override
    public void onResponseFailure(Exception e, Object tag) {
        // Only a detail failure changes the screen; a failed recommend request leaves the loaded
        // content as it is.
        if (!SystemUtils.isActivityAlive(activity)) return;
        if (tag instanceof SpecialDetailRequest) {
            recyclerView.refreshComplete(false);
            showEmpty();
        }
    }

    @Override
    public void onResponseSuccess(Object data, Object tag, boolean fromCache) {
        // Returns only when both the activity and the fragment are gone; either one alive lets the
        // response through.
        if (!SystemUtils.isActivityAlive(activity) && !SystemUtils.isFragmentAlive(this))
            return;

        if (tag instanceof SpecialDetailRequest) {
            SpecialDetail detail = (SpecialDetail) data;
            if (detail != null) {
                List<SpecialDetailAppGroup> groups = detail.titleList;
                // A detail with no groups is shown as empty.
                if (ListUtils.isListNotEmpty(groups)) {
                    headerAdapter.setTitleText(detail.specialName);
                    items = new ArrayList<>();
                    List<SpecialDetailItem> detailItems;

                    // Ads are fetched once per response for this category, passing the remote
                    // config value under the same key; the list may come back empty.
                    List<AppDetails> ads = AdLoader.fetchAds("topic_page_ads", "", category, AdRemoteConfigManager.INSTANCE.getConfigValue("topic_page_ads", 0), new ArrayList<>());

                    for (SpecialDetailAppGroup group : groups) {
                        // A group with no apps is skipped entirely, its title included.
                        if (!ListUtils.isListNotEmpty(group.apps)) {
                            continue;
                        }
                        items.add(new SpecialDetailItem(group.title));
                        detailItems = new ArrayList<>();

                        for (AppDetails app : group.apps) {
                            detailItems.add(new SpecialDetailItem(app));
                            if (firstApp == null) {
                                firstApp = app;
                            }
                        }
                        // Ads are only inserted into the first non-empty group
                        if (!ads.isEmpty()) {
                            List<SpecialDetailItem> adItems = new ArrayList<>();
                            for (AppDetails ad : ads) {
                                adItems.add(new SpecialDetailItem(ad));
                            }
                            // Clearing the list makes the check above fail for every later group.
                            ads.clear();

                            // Every item in detailItems is an app at this point, so this takes the
                            // first app's batch id; it stays empty only if none is found.
                            String batchId = "";
                            for (SpecialDetailItem item : detailItems) {
                                Object itemData = item.getData();
                                if (itemData instanceof AppDetails) {
                                    batchId = ((AppDetails) itemData).getBatchId();
                                    break;
                                }
                            }
                            for (SpecialDetailItem adItem : adItems) {
                                ((AppDetails) adItem.getData()).setBatchId(batchId);
                            }
                            AdListUtils.insertAds("topic_page_ads", detailItems, adItems, 0);
                        }
                        items.addAll(detailItems);
                    }

                    // Groups can exist yet all lack apps, leaving items empty, and the page then
                    // shows empty.
                    if (ListUtils.isListNotEmpty(items)) {
                        // specialDetail is set before bindSpecialDetail and autoDownloadApp, which
                        // both read it.
                        specialDetail = detail;
                        items.add(new SpecialDetailItem(specialDetail));
                        bindSpecialDetail();
                        autoDownloadApp();
                        itemAdapter.setData(specialDetail, items, logF, keyMap);
                        showContent();
                        // Recommendations are requested only after the content is shown, so their
                        // item always comes after the trailing detail item.
                        requestRecommend(false);
                        SpecialDetailStats.reportSpecialPageView(specialDetail);
                    } else {
                        showEmpty();
                    }
                } else {
                    showEmpty();
                }
            } else {
                showEmpty();
            }
            // Called for every detail response, the empty ones included.
            recyclerView.refreshComplete(true);
        } else if (tag instanceof SpecialRecommendRequest) {
            SpecialRecommendData recommend = (SpecialRecommendData) data;
            if (recommend != null) {
                recommend.specialId = specialId;
                int pos = itemAdapter.getItemCount();
                // items is non-null here because requestRecommend is only called after a
                // successful detail response has filled it.
                items.add(new SpecialDetailItem(recommend));
                itemAdapter.notifyItemInserted(pos + 2);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The one caller that forces a refresh of the detail.
        requestDetail(true);
    }

    public final void requestRecommend(boolean refresh) {
        Call request = SpecialRecommendRequest.create(this, specialId, refresh)
                .send();
        RequestCanceller.from(this).bindCancel(request);
    }

    @Override
    public void onStateChanged(int bottomScroll, boolean dragging) {
        // Nothing changes until the header bar has been laid out with a height.
        int height = headerAdapter.getViewHeight();
        if (height > 0) {
            // Fade the title bar in as the header image scrolls away
            float range = headerImage.getHeight() - headerAdapter.getViewHeight();
            // Example: header image 600 px and bar 150 px give a range of 450; bottomScroll 225
            // gives alpha 0.5, a background alpha of 127 and a title colour halfway through the
            // blend. Scrolling past 450 clamps alpha to 1.
            alpha = Math.max(0, Math.min(1, bottomScroll * 1.0f / range));

            headerBackground.setAlpha((int) (alpha * 255));
            headerAdapter.setViewBackground(headerBackground);

            final int fromColor = Color.WHITE;
            final int toColor = 0x808080;
            int color = ColorUtils.blendColors(fromColor, toColor, alpha);
            headerAdapter.setTitleColor(color);
            headerAdapter.setAlphaLevel(alpha);

            // Needs the hosting activity to be a BaseActivity; the status bar follows the same
            // alpha when supported.
            if (StatusBarUtils.isSupported() && ((BaseActivity) getActivity()).getThemeConfig() != null) {
                ((BaseActivity) getActivity()).getThemeConfig().updateAlpha(alpha);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) return;

        Uri data = intent.getData();
        if (data != null) {
            dataSource = data.getQueryParameter("data_source");
            specialId = data.getQueryParameter("specialId");
            String download = data.getQueryParameter("download");
            // Only the exact value "1" turns on the automatic download.
            autoDownload = "1".equals(download);
        }

        Bundle params = getArguments();
        if (params != null) {
            if (params.containsKey("logF")) logF = params.getString("logF");
            if (params.containsKey("picture")) picture = params.getString("picture");
            if (params.containsKey("data_source")) dataSource = params.getString("data_source");
            if (params.containsKey("return_home"))
                returnHome = params.getBoolean("return_home");
            if (params.containsKey("key_from_where"))
                fromWhere = params.getString("key_from_where");
            if (params.containsKey("specialId")) {
                specialId = params.getString("specialId");
            }
            if (params.containsKey("keymap")) {
                keyMap = (HashMap<String, String>) params.getSerializable("keymap");
            }
            if (params.containsKey("category")) {
                category = params.getString("category");
            }
            // This fallback runs only when arguments exist; digits are taken from dataSource when
            // no id was found anywhere else.
            if (TextUtils.isEmpty(specialId) && !TextUtils.isEmpty(dataSource)) {
                specialId = StringUtils.extractDigits(dataSource);
            }
        }

        loadData();
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return new SpecialDetailHeader(context);
    }
}
