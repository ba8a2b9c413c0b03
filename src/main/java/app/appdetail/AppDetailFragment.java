/*
 * Shows the detail page for one app. It reads the app, its tracking parameters and an optional
 * source icon rect from an incoming intent or the fragment arguments, fills a floating header and
 * a RecyclerView whose cards are chosen by a layout strategy, and flies the icon between the
 * previous screen and the header on enter and exit. onNewIntent drives setup in a fixed order:
 * handleIntent and restoreState, then trackDetailPage, initViews and loadData; updateDetails is
 * public and also runs from initViews. Two popup ads share the canShowAd flag and the single
 * adDialog field. The download popup is scheduled when the download button reports state 0, and
 * the detail popup is tried after a visibility delay or on reaching the list bottom.
 */
package app.appdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.ad.popup.AdLoader;
import app.ad.popup.PopupAdKt;
import app.settings.AppConfig;
import app.ad.popup2.AdPopupDialog;
import app.dialog.BottomDialogStyleAlt;
import app.sp.hook.AppTagFactory;
import app.appdetail.animator.DetailItemAnimator;
import c.m.a.d.detail.DetailCardBase;
import c.m.a.d.detail.DetailCardFactory;
import c.m.a.d.detail.GameCard;
import app.detail.helper.GeometryUtil;
import app.detail.helper.StatusBarUtil;
import app.detail.helper.ViewRectUtils;
import app.detail.cards.OldVersionsHolder;
import app.download.manager.DownloadManager2;
import app.fragment.BaseFragment;
import app.fragment.BaseStateFragment;
import app.image.transform.AppIconModels;
import app.core2.ActivityTracker;
import link.router.LinkIntents;
import app.update.PackageManagerHelper;
import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.util2.DisplayUtil;
import app.util2.LogUtils;
import app.util2.NetworkUtils;
import app.util2.SystemUtils;
import app.ui.widget.BaseCardView;
import app.ui.widget.DividerItemDecoration;
import app.ui.widget.ResultListener;

import com.prinerel.model.ad.DialogAdConfig;
import com.prinerel.model.ad.DownloadPageAdSwitcher;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.activity.CategoryDetailManageActivity;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.activity.SubNewActivity;
import com.mobile.indiapp.appdetail.activity.AggregationRecActivity;
import com.mobile.indiapp.appdetail.bean.AppTag;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.appdetail.component.AppDetailFloatHeaderView;
import com.mobile.indiapp.appdetail.widget.PullRecyclerView;
import com.mobile.indiapp.appdetail.widget.WaistcoatImageView;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.ForceRecommendAppBean;
import com.mobile.indiapp.bean.IconPageInfo;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;
import com.mobile.indiapp.widget.TagGroupLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to its own header download button through onButtonStateChanged, and to card clicks
 * through onViewClick, which the adapter reaches via setCardListener.
 */
public class AppDetailFragment extends BaseStateFragment implements DownloadButton.OnButtonStateListener, OldVersionsHolder.OnVersionsClickListener {
    /**
     * Statistics path string; trackDetailPage writes it back with "{position}" replaced by "0",
     * and handleIntent may overwrite it from a market link or the statF query parameter.
     */
    public String logF;
    /**
     * Extra tracking parameters restored from the "keymap" bundle entry; may stay null until
     * trackDetailPage creates it.
     */
    public HashMap<String, String> keyMap;
    public AppDetails appDetails;
    /**
     * Shared by the enter and exit icon animations, so onBackPressed can ignore back presses while
     * either one runs.
     */
    public ValueAnimator iconAnimator;
    public boolean isFromIntent;
    /**
     * Once cleared by a card click, by any download button state change, or by a shown detail ad,
     * the detail popup cannot appear again for this fragment instance.
     */
    public boolean canShowAd = true;
    public boolean immediateDownload;
    public boolean useCache;
    /**
     * Taken from a weak reference in restoreState, so it is null when nothing was passed or the
     * referent was collected; both icon animations then skip.
     */
    public IconPageInfo iconPageInfo;
    public TagGroupLayout tagGroup;
    public DownloadButton downloadButton;
    public WaistcoatImageView iconImage;
    public Uri marketUri;
    /**
     * Built by DetailCardFactory from appDetails and the adapter. It supplies the package request,
     * the card order values and the special-style switch used for colours.
     */
    public DetailCardBase layoutStrategy;
    public PullRecyclerView recyclerView;
    public AppDetailFloatHeaderView headerView;
    public RequestManager requestManager;
    public AppDetailAdapter adapter;
    /**
     * Remembered so createRecyclerView can remove the previous decoration when it runs again from
     * updateDetails, instead of stacking spacing from two decorations.
     */
    private DividerItemDecoration itemDivider;
    public View headerLayout;
    public DialogAdConfig popupAdConfig;
    /**
     * Assigned on the first shown popup and never cleared, so showAdDialog opens at most one
     * dialog per fragment.
     */
    public AdPopupDialog adDialog;
    /**
     * Runs after a delay on the main handler, possibly after the page has gone, hence the
     * activity-alive check; onDestroy removes it.
     */
    public Runnable popupAdRunnable = () -> {
        if (SystemUtils.isActivityAlive(getContext())) {
            showAdDialog("9Apps_download_popup_ads", popupAdConfig, "1014_0_0_0_0");
        }
    };
    public DialogAdConfig detailAdConfig;
    public DownloadPageAdSwitcher adSwitcher;
    /**
     * Posted in onVisible and removed in onInVisible, so it only fires if the page stays visible
     * for the configured delay.
     */
    public Runnable showInViewRunnable = () -> maybeShowDetailAd(adSwitcher.getShowInView());

    public static BaseFragment newInstance() {
        return new AppDetailFragment();
    }

    @Override
    public void onRetry() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            return;
        }
        showLoading();
        layoutStrategy.requestPackageInfo(useCache);
    }

    @Override
    public void showContent() {
        // Error and empty states paint the root white, so the content state turns it back to
        // transparent.
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        ((AppDetailActionBar) getPresenter()).showShareButton();
        super.showContent();
    }

    @Override
    public void showNetError() {
        // Error and empty screens are only shown when the page was opened from a URI intent;
        // otherwise the call returns without changing state.
        if (!isFromIntent) return;

        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        AppDetailActionBar actionBar = (AppDetailActionBar) getPresenter();
        actionBar.hideShareButton();
        // Passes a full offset of 1 so the action bar shows its fully scrolled look over the plain
        // error background.
        actionBar.onOffsetChanged(1f);
        super.showNetError();
        // Brought to front after the base class shows its state view, so the action bar stays on
        // top of it.
        actionBar.getView().bringToFront();
        // The retry button is visible for network errors and hidden for the empty state below.
        if (stateButton != null) {
            stateButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmpty() {
        if (!isFromIntent) return;

        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        AppDetailActionBar actionBar = (AppDetailActionBar) getPresenter();
        actionBar.hideShareButton();
        actionBar.onOffsetChanged(1f);
        super.showEmpty();
        actionBar.getView().bringToFront();
        if (stateButton != null) {
            stateButton.setVisibility(View.GONE);
        }
    }

    private void trackDetailPage() {
        // Reports a page view only when both the path and the app are known. For example, a logF
        // of "x_{position}" is reported and stored as "x_0", and keyMap gains market, bucket,
        // batch, page and track extras.
        if (logF != null && appDetails != null) {
            if (keyMap == null) {
                keyMap = new HashMap<>();
            }
            if (marketUri != null) {
                keyMap.put("market", marketUri.toString());
            }
            keyMap.put("userBucket", String.valueOf(appDetails.getDataBucket()));
            keyMap.put("batchId", appDetails.getBatchId());
            keyMap.put("page", "detail");
            TrackInfo trackInfo = TrackInfoFactory.createFromDetails(appDetails);
            keyMap.putAll(trackInfo.getExtra());
            logF = logF.replace("{position}", "0");
            StatisticsManager.getInstance().reportEvent("10001", logF, appDetails.getPackageName(), keyMap);
        }
    }

    /**
     * Checks run in order. An app with ad plugin info never gets the popup. A failed position
     * check logs and stops. The config is loaded lazily, and the final decision comes from
     * shouldShowPopup.
     */
    private boolean shouldShowDownloadPopup() {
        if (appDetails.getAdPluginInfo() != null) {
            return false;
        }
        if (!PopupAdKt.checkAndRecordShown("9Apps_download_popup_ads", false)) {
            LogUtils.logVerbose("no have ad for download");
            return false;
        }
        if (popupAdConfig == null) {
            // Any call that returns true has passed this line, so popupAdConfig is non-null when
            // scheduleDownloadPopup reads its delay.
            popupAdConfig = AppConfig.getDetailDownloadAd();
        }
        return PopupAdKt.shouldShowPopup("9Apps_download_popup_ads", popupAdConfig);
    }

    private void autoClickDownload() {
        // Only acts when the launch asked for an immediate download and a download address exists.
        // It skips the click when a task with the same publish id is already downloading.
        if (immediateDownload && !TextUtils.isEmpty(appDetails.getDownloadAddress())) {
            DownloadTaskInfo downloadTaskInfo = DownloadManager2.getInstance().findTask(appDetails.getPublishId());
            if (downloadTaskInfo == null || !downloadTaskInfo.isDownloading()) {
                headerView.downloadButton.performClick();
            }
        }
    }

    private void scheduleDownloadPopup() {
        if (shouldShowDownloadPopup()) {
            // The delay is configured in seconds; for example, a showDelay of 3 posts the runnable
            // 3000 ms later.
            BaseApplication.postToMainHandlerDelayed(popupAdRunnable, popupAdConfig.getShowDelay() * 1000);
        }
    }

    private void initAdConfig() {
        // Loaded in onCreate so adSwitcher is non-null before onVisible and the bottom-scroll
        // listener read it.
        adSwitcher = AppConfig.getDetailPageSwitcher();
        detailAdConfig = AppConfig.getDetailPageAd();
        LogUtils.logVerbose("showInView " + adSwitcher.getShowInView() + " showInBottom "
                + adSwitcher.getShowInBottom() + " delay " + adSwitcher.getShowInViewDelay());
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // Glide requests made through this manager follow this fragment's lifecycle.
        requestManager = Glide.with(this);
        adapter = new AppDetailAdapter(getActivity(),
                requestManager, logF, keyMap, appDetails, getTrackInfo());
        // The strategy is created after the adapter because the factory takes the adapter as an
        // argument.
        layoutStrategy = DetailCardFactory.getInstance().createCard(appDetails, this, adapter);
        adapter.setCardListener(this);
        // 头部
        headerView = createFloatHeader(rootLayout);
        // iconImage
        iconImage = rootLayout.findViewById(R.id.iv_icon_page);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconImage.getLayoutParams();
        // Offsets the overlay icon below the status bar.
        layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(getContext());
        // recycler
        recyclerView = createRecyclerView(rootLayout);
        // Inflated against the list for layout params but not attached; the list shows it as a
        // static header ahead of the adapter items.
        headerLayout = inflater.inflate(R.layout.app_detail_header_v2, recyclerView, false);
        tagGroup = headerLayout.findViewById(R.id.tag_group);
        recyclerView.addHeader(new PullRecyclerView.StaticHeader(headerLayout));
        recyclerView.setAdapter(adapter);
        setupScrollListeners();
        // Needs headerView, adapter, layoutStrategy, recyclerView and headerLayout, all assigned
        // above, and it must run before the icon animation binds the header icon.
        updateDetails(appDetails);
        startIconAnimation();
        bindHeaderData(headerLayout);
        StatusBarUtil.setStatusBarColor(getActivity(), -218103808);
    }

    private void loadData() {
        layoutStrategy.requestPackageInfo(useCache);
    }

    private void preloadAds() {
        // For each of the two popup positions, an ad is taken only when none is cached.
        if (!AdLoader.hasCachedAds("9Apps_download_popup_ads")) {
            AdLoader.takeAd("9Apps_download_popup_ads");
        }
        if (!AdLoader.hasCachedAds("9Apps_detail_popup_ad")) {
            AdLoader.takeAd("9Apps_detail_popup_ad");
        }
    }

    private void setupScrollListeners() {
        recyclerView.setScrollViewCallbacks(new ResultListener() {
            @Override
            public void onStateChanged(int scrollY, boolean firstVisibleOn) {
                // The action bar background fades in over 60dp of scrolling past its own height.
                // With viewHeight 150, status bar 60 and 60dp = 180 px, scrollY 100 gives 10/180 ≈
                // 0.06, and scrollY 400 gives min(310, 180)/180 = 1. Nothing changes until the
                // presenter has a height.
                int viewHeight = AppDetailFragment.this.getPresenter().getViewHeight();
                if (viewHeight > 0) {
                    int distance = Math.min(scrollY - viewHeight +
                            StatusBarUtil.getStatusBarHeight(AppDetailFragment.this.getContext()), DisplayUtil.dpToPx(60f));
                    distance = Math.max(0, distance);
                    ((AppDetailActionBar) AppDetailFragment.this.getPresenter()).updateBackground((float) distance / (float) DisplayUtil.dpToPx(60f));
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // True when a downward scroll reaches the point where the list cannot scroll
                // further; it can fire on every such scroll event, so the canShowAd gate decides
                // whether a popup follows.
                if (!AppDetailFragment.this.recyclerView.canScrollVertically(1) && dy > 0) {
                    // to the end
                    LogUtils.logVerbose("scroll to bottom dy " + dy);
                    maybeShowDetailAd(adSwitcher.getShowInBottom());
                }
            }
        });
    }

    private void startIconAnimation() {
        // Without a source icon bitmap there is nothing to fly in, and the header icon shows
        // normally.
        if (appDetails == null || iconPageInfo == null || iconPageInfo.getIcon() == null) {
            return;
        }
        Rect rect = iconPageInfo.getIconRect();
        Bitmap bitmap = iconPageInfo.getIcon();
        ImageView imageView = headerLayout.findViewById(R.id.iv_icon);
        imageView.setImageBitmap(bitmap);
        // Hidden while the overlay copy travels, then revealed in onAnimationEnd.
        imageView.setVisibility(View.INVISIBLE);
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Measured in a pre-draw callback so the header icon's final rect is known. The
                // listener removes itself so the animation starts only once.
                Rect viewRect = ViewRectUtils.getViewRect(getContext(), imageView);
                iconImage.setDrawable(new BitmapDrawable(getResources(), bitmap));
                iconImage.setVisibility(View.VISIBLE);
                // Flies from the rect on the previous screen to the header icon over 500 ms.
                iconAnimator = iconImage.animateTo(rect, viewRect, 500);
                iconAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Swaps the overlay for the real header icon at the end of the flight.
                        iconImage.setVisibility(View.INVISIBLE);
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (appDetails != null) {
                            // Posts a visibility event with false for this package when the flight
                            // starts; the exit animation posts true when it ends.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ViewVisibilitySubscriber.VisibilityEvent(appDetails.getPackageName(), false));
                        }
                    }
                });
                iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = animation.getAnimatedFraction();
                        // The list fades in with the animated fraction, from 0 to 1.
                        recyclerView.setAlpha(value);
                    }
                });

                iconAnimator.start();
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void exitWithAnimation() {
        // Without a source rect the activity finishes at once, with no return flight.
        StatusBarUtil.setStatusBarColor(getActivity(), Color.TRANSPARENT);
        if (iconPageInfo == null || iconPageInfo.getIconRect() == null) {
            getActivity().finish();
            return;
        }
        Rect rect = iconPageInfo.getIconRect();
        ImageView imageView = headerLayout.findViewById(R.id.iv_icon);
        // The return flight starts at the header icon's current on-screen rect and ends at the
        // original source rect over 400 ms.
        Rect fromRect = ViewRectUtils.getViewRect(getContext(), imageView);
        imageView.setVisibility(View.GONE);
        iconImage.setVisibility(View.VISIBLE);
        iconAnimator = iconImage.animateTo(fromRect, rect, 400);
        iconAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation can end after the fragment is gone; in that case it stops here,
                // without touching views or finishing the activity.
                if (!SystemUtils.isFragmentAlive(AppDetailFragment.this)) {
                    return;
                }
                if (iconImage != null) {
                    iconImage.setDrawable(null);
                    iconImage.setVisibility(View.GONE);
                }
                if (appDetails != null) {
                    String packageName = appDetails.getPackageName();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ViewVisibilitySubscriber.VisibilityEvent(packageName, true));
                }
                getActivity().finish();
            }
        });
        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Runs the opacity from 1 down to 0 on the list, the floating header and the
                // action bar together.
                float value = 1.0f - animation.getAnimatedFraction();
                recyclerView.setAlpha(value);
                headerView.setAlpha(value);
                getPresenterView().setAlpha(value);
            }
        });
        iconAnimator.start();
    }

    @Override
    public boolean onBackPressed() {
        // Any running icon animation swallows the back press, so a second press cannot start
        // another exit. The method always reports back as handled.
        if (iconAnimator != null && iconAnimator.isRunning()) {
            return true;
        }
        exitWithAnimation();
        // When no other tracked activity remains, MainActivity is started while this one animates
        // out.
        if (ActivityTracker.getInstance().isLastActivity()) {
            MainActivity.start(getActivity());
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setHasHeader(true);
        // Ads are preloaded and ad config read before any view exists, so later popups can find
        // cached ads and a non-null switcher.
        preloadAds();
        initAdConfig();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_detail_v2, container, false);
    }

    @Override
    public void onDestroy() {
        // Only the download popup runnable is cancelled here; showInViewRunnable is cancelled in
        // onInVisible.
        BaseApplication.removeFromMainHandler(popupAdRunnable);
        super.onDestroy();
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        AppDetailActionBar actionBar = new AppDetailActionBar(context);
        actionBar.setForceOpaque(true);
        return actionBar;
    }

    @Override
    public void onViewClick(View view) {
        // Any card click counts as user interaction and blocks the detail popup for the rest of
        // this page.
        canShowAd = false;
    }

    public void addTags(AppDetails appDetails) {
        // Returns early once the fragment is no longer alive, since tagGroup and activity would
        // not be usable.
        if (!SystemUtils.isFragmentAlive(this)) {
            return;
        }
        this.appDetails = appDetails;
        List<AppTag> appTags = AppTagFactory.buildAppTags(this.appDetails);
        for (AppTag appTag : appTags) {
            // One TextView per tag is appended. Type 2 keeps the layout's default background and
            // every other type gets the red one.
            TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.tag_view, tagGroup, false);
            if (appTag.type != 2) {
                textView.setBackgroundResource(R.drawable.tag_bg_red);
            }
            tagGroup.addView(textView);
            textView.setText(appTag.tag);
            // The AppTag is stored on the view so onTagClick can read its type, id and text.
            textView.setTag(appTag);
            textView.setOnClickListener(this::onTagClick);
        }
    }

    /**
     * 设置数据
     */
    private void restoreState(Bundle bundle) {
        // A null bundle leaves every field unchanged.
        if (bundle == null) {
            return;
        }

        // Holds null when the bundle has no "keymap" entry; later code tolerates a null keyMap.
        keyMap = (HashMap<String, String>) bundle.getSerializable("keymap");
        immediateDownload = bundle.getBoolean(AppDetailActivity.INTENT_IMMEDIATE_DOWN_LOAD, false);
        useCache = bundle.getBoolean("use_cache", false);
        // The icon handoff uses a static weak reference on AppDetailActivity, not the bundle.
        WeakReference<IconPageInfo> iconPageInfoRef = AppDetailActivity.iconPageInfoRef;
        if (iconPageInfoRef != null) {
            iconPageInfo = iconPageInfoRef.get();
        }

        appDetails = bundle.getParcelable(AppDetailActivity.INTENT_APP);
        logF = bundle.getString("logF");
    }

    private AppDetailFloatHeaderView createFloatHeader(View rootLayout) {
        AppDetailFloatHeaderView headerView = rootLayout.findViewById(R.id.detail_header);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
        // The floating header sits 50dp plus the status bar from the top; at density 3 with a 72
        // px status bar that is 150 + 72 = 222 px.
        layoutParams.topMargin = GeometryUtil.dpToPx(getContext(), 50, TypedValue.COMPLEX_UNIT_DIP) + StatusBarUtil.getStatusBarHeight(getContext());
        headerView.setDownloadOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header download button scrolls the list to the type 3 card.
                scrollToItem(headerView);
            }
        });
        return headerView;
    }

    private PullRecyclerView createRecyclerView(View rootLayout) {
        PullRecyclerView recyclerView = rootLayout.findViewById(R.id.detail_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        int dividerHeight = GeometryUtil.dpToPx(getContext(), 8, TypedValue.COMPLEX_UNIT_DIP);
        DividerItemDecoration divider = new DividerItemDecoration(1,
                new DividerItemDecoration.SpacingProvider() {

                    @Override
                    public int getSpacing(int dataPosition, int adapterPosition) {
                        // Adapter positions include header rows, so positions up to headCount get
                        // no spacing, which covers the headers and the first data item. Data index
                        // = adapterPosition - headCount.
                        int headCount = recyclerView.getHeadCount();
                        if (adapterPosition <= headCount) {
                            return 0;
                        }

                        int adapterFeedBackPosition = adapter.findPositionByType(2);
                        int feedT = adapterPosition - headCount;
                        // Spacing is zero at the type 2 card and the item after it, at the type 11
                        // card, and at the type 1 card and the item after it. With headCount 1,
                        // type 1 at index 0 and type 2 at index 3, positions 1, 2, 4 and 5 get 0,
                        // and position 3 gets dividerHeight.
                        if (adapterFeedBackPosition == feedT || adapter.findPositionByType(2) == adapterPosition - 1 - headCount) {
                            return 0;
                        }
                        int typeAds = adapter.findPositionByType(11);
                        if (typeAds == adapterPosition - headCount) {
                            return 0;
                        }
                        if (adapter.findPositionByType(1) == feedT
                                || adapter.findPositionByType(1) == adapterPosition - 1 - headCount) {
                            return 0;
                        }
                        return dividerHeight;
                    }
                });
        // Special-style strategies use the C3 colour pair for divider and background; otherwise
        // both are white.
        if (layoutStrategy.isSpecialStyle()) {
            divider.setDividerColor(getResources().getColor(R.color.C3_4));
            recyclerView.setBackgroundColor(getResources().getColor(R.color.C3_5));
        } else {
            divider.setDividerColor(getResources().getColor(R.color.white));
            recyclerView.setBackgroundColor(Color.WHITE);
        }
        if (itemDivider != null) {
            recyclerView.removeItemDecoration(itemDivider);
        }
        itemDivider = divider;
        recyclerView.addItemDecoration(divider);
        DetailItemAnimator itemAnimator = new DetailItemAnimator();
        // New cards animate in over 240 ms.
        itemAnimator.setAddDuration(240L);
        recyclerView.setItemAnimator(itemAnimator);
        return recyclerView;
    }

    /**
     * 标签事件
     */
    private void onTagClick(View view) {
        if (view.getTag() instanceof AppTag) {
            AppTag tag = (AppTag) view.getTag();
            switch (tag.type) {
                // Category tags open the category page and report an action.
                case 2:
                    CategoryDetailManageActivity.startCategory(view.getContext(), tag.tag, null, tag.appType, String.valueOf(tag.id));
                    StatisticsManager.getInstance().reportAction("10001", "80_1_0_0_0");
                    break;
                case 1:
                    // Time tags open the new-items list for apps or games; any other app type does
                    // nothing.
                    if (AppDetails.TYPE_APP_SOFT.equals(appDetails.getAppType())) {
                        SubNewActivity.start(view.getContext(), "app", tag.timeType);
                    } else if (AppDetails.TYPE_APP_GAME.equals(appDetails.getAppType())) {
                        SubNewActivity.start(view.getContext(), "game", tag.timeType);
                    }
                    break;
                case 3:
                    // For tag id 42 the activity receives "80_1_1_0_42", while the reported action
                    // uses "80_1_0_0_42".
                    String logF = "80_1_{A}_0_{id}".replace("{A}", String.valueOf(1)).replace("{id}", String.valueOf(tag.id));
                    AggregationRecActivity.startWithTag(view.getContext(), appDetails.getPackageName(), tag.id, tag.tag, logF);
                    StatisticsManager.getInstance().reportAction("10001", "80_1_{A}_0_{id}".replace("{A}", String.valueOf(0)).replace("{id}", String.valueOf(tag.id)));
                    break;
                default:
                    break;
            }
        }
    }

    private void bindHeaderData(View headerLayout) {
        ImageView iconIv = headerLayout.findViewById(R.id.iv_icon);
        TextView nameTv = headerLayout.findViewById(R.id.tv_name);
        TextView companyTv = headerLayout.findViewById(R.id.tv_company);
        TextView tvGrade = headerLayout.findViewById(R.id.tv_grade);
        TextView sizeTv = headerLayout.findViewById(R.id.tv_size);
        TextView tvDownloads = headerLayout.findViewById(R.id.tv_downloads);
        downloadButton = headerLayout.findViewById(R.id.button_download);
        nameTv.setText(appDetails.getTitle());
        // The score is halved as a float, so a rate score of 9 shows "4.5".
        tvGrade.setText(String.valueOf(appDetails.getRateScore() / 2f));
        sizeTv.setText(appDetails.getSize());
        tvDownloads.setText(appDetails.getDownloadCount());
        // Apps flagged as updates load their icon through the package-name icon model as a bitmap.
        // Others load the icon URL with 8dp rounded corners.
        if (appDetails.isAppUpdate()) {
            requestManager.asBitmap().load(new AppIconModels.AppIconModel(appDetails.getPackageName()))
                    .apply(RequestOptions.placeholderOf(R.drawable.common_default_placeholder))
                    .into(iconIv);
        } else {
            requestManager.asDrawable().load(appDetails.getIcon())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dpToPx(8f))))
                    .placeholder(R.drawable.common_default_placeholder)
                    .into(iconIv);
        }
        companyTv.setText(appDetails.getCompanyName());
        // Binds the header download button to the current app and tracking data; this fragment
        // receives its state changes in onButtonStateChanged.
        downloadButton.bindApp(appDetails, logF, keyMap);
        downloadButton.addStateListener(this);
    }

    /**
     * 处理跳转
     */
    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        // A URI intent first restores its extras. Then a non-empty "id" query replaces appDetails
        // with a bare object holding only that package name.
        if (uri != null) {
            Bundle args = intent.getExtras();
            restoreState(args);
            String packageName = uri.getQueryParameter("id");
            if (!TextUtils.isEmpty(packageName)) {
                appDetails = new AppDetails();
                appDetails.setPackageName(packageName);
            }
            // Market links set marketUri and a fixed path; a non-empty statF query parameter is
            // applied afterwards, so it overrides that path.
            if (LinkIntents.isMarketLink(uri.toString())) {
                marketUri = uri;
                logF = "85_0_0_0_0";
            }
            String fromA = uri.getQueryParameter("statF");
            if (!TextUtils.isEmpty(fromA)) {
                logF = fromA;
            }
            isFromIntent = true;
        } else {
            // Without a URI, the fragment arguments are the only source of state, and isFromIntent
            // keeps its value.
            restoreState(getArguments());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // Without an app after handling the intent there is nothing to show, so the activity is
        // closed.
        if (appDetails != null) {
            trackDetailPage();
            initViews();
            loadData();
        } else {
            activity.finish();
        }
    }

    private boolean canShowDetailAd(boolean inView) {
        // Mirrors shouldShowDownloadPopup's first two checks. It then also needs the in-view or
        // bottom switch on, the download button in state 0, no prior interaction, and
        // shouldShowPopup approval.
        AdPluginObject pluginInfo = appDetails.getAdPluginInfo();
        if (pluginInfo != null) {
            return false;
        }
        if (!PopupAdKt.checkAndRecordShown("9Apps_detail_popup_ad", false)) {
            LogUtils.logVerbose("no have ad for download 9Apps_detail_popup_ad");
            return false;
        }
        return inView && downloadButton.getButtonState() == 0
                && canShowAd && PopupAdKt.shouldShowPopup("9Apps_detail_popup_ad", detailAdConfig);
    }

    @Override
    public void onButtonStateChanged(View view, int state, AppDetails appDetails) {
        // State 0 schedules the download popup; any state change, including 0, clears canShowAd.
        if (state == 0) {
            scheduleDownloadPopup();
        }
        canShowAd = false;
    }


    private void scrollToItem(AppDetailFloatHeaderView headerView) {
        // Locates the type 3 card; with -1 nothing scrolls.
        int position = adapter.findPositionByType(3);
        if (position != -1) {
            int viewHolderPosition = recyclerView.getHeadCount() + position;
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(viewHolderPosition);
            if (vh != null) {
                View viewHolder = vh.itemView;
                int distance = 0;
                int mainPic[] = new int[2];
                viewHolder.getLocationInWindow(mainPic);
                int headerHeight = headerView.getHeight();
                // Scrolls so the card's top lands under the header and action bar. With header 200
                // and bar 150, y 900 gives 550, y 120 gives -80, y -100 gives -450, and y exactly
                // 200 gives 0.
                if (mainPic[1] > headerHeight) {
                    int delta = mainPic[1] - headerHeight - getPresenter().getViewHeight();
                    distance = delta;
                } else if (mainPic[1] < 0) {
                    distance = -(headerHeight + getPresenter().getViewHeight() - mainPic[1]);
                } else if (mainPic[1] >= headerHeight) {
                } else {
                    distance = -(headerHeight - mainPic[1]);
                }
                recyclerView.smoothScrollBy(0, distance);
            } else {
                // When the card's holder is not bound, there is no on-screen position to measure,
                // so this falls back to smoothScrollToPosition with the data index.
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }

    @Override
    public void onVisible(Bundle args) {
        super.onVisible(args);
        // Removing before posting keeps at most one pending runnable; the delay is configured in
        // seconds.
        BaseApplication.removeFromMainHandler(showInViewRunnable);
        BaseApplication.postToMainHandlerDelayed(showInViewRunnable, adSwitcher.getShowInViewDelay() * 1000);
    }

    private void maybeShowDetailAd(boolean inView) {
        if (canShowDetailAd(inView)) {
            // Cleared before the dialog opens, so the in-view and bottom triggers cannot both show
            // a popup.
            canShowAd = false;
            showAdDialog("9Apps_detail_popup_ad", detailAdConfig, "1021_0_0_0_0");
        }
    }

    private boolean isSilentPreDownload(AppDetails appDetails) {
        // True when the silent pre-download show position is the home or the upgrade position.
        return ForceRecommendAppBean.POSITION_HOME.equals(appDetails.getSilentPreDownloadShowPosition())
                || ForceRecommendAppBean.POSITION_UPGRADE.equals(appDetails.getSilentPreDownloadShowPosition());
    }

    private void showAdDialog(String position, DialogAdConfig config, String placement) {
        // The ad comes back as an AppDetails; with no ad taken nothing is shown.
        AppDetails appDetails = AdLoader.takeAd(position);
        if (appDetails == null) {
            return;
        }
        if (adDialog == null) {
            adDialog = new AdPopupDialog(activity, appDetails, config, placement, new BottomDialogStyleAlt());
            adDialog.show(getFragmentManager(), AdPopupDialog.class.getSimpleName());
        }
    }

    /**
     * 更新详情
     */
    public void updateDetails(AppDetails appDetails) {
        if (appDetails == null) {
            return;
        }
        // When the current app came from a silent pre-download, its download fields are copied
        // onto the new details. These are position, publish id, address, version, file size, gz
        // info and a non-empty icon. Integer.parseInt needs the stored publish id to be a decimal
        // integer.
        if (this.appDetails != null && isSilentPreDownload(this.appDetails)) {
            // 静默下载 process
            appDetails.setSilentPreDownloadShowPosition(this.appDetails.getSilentPreDownloadShowPosition());
            appDetails.setPublishId(Integer.parseInt(this.appDetails.getPublishId()));
            appDetails.setDownloadAddress(this.appDetails.getDownloadAddress());
            if (!TextUtils.isEmpty(this.appDetails.getIcon())) {
                appDetails.setIcon(this.appDetails.getIcon());
            }
            appDetails.setVersionCode(String.valueOf(this.appDetails.getVersionCode()));
            appDetails.setVersionName(this.appDetails.getVersionName());
            appDetails.setFileSize(this.appDetails.getFileSize());
            appDetails.setGzInfo(this.appDetails.getGzInfo());
        }
        this.appDetails = appDetails;
        // 显示内容
        showContent();
        // headerLayout is null when initViews calls this, so the header is bound only on later
        // updates.
        if (headerLayout != null) {
            bindHeaderData(headerLayout);
        }
        Bitmap iconImage = iconPageInfo != null ? iconPageInfo.getIcon() : null;
        // 数据处理
        boolean needAdd = true;
        DetailWrapData<AppDetails> wrapData = new DetailWrapData<>(1, appDetails);
        wrapData.order = layoutStrategy.getOrder().desc;
        // The type 1 card is added the first time and updated in place afterwards, so repeated
        // calls do not duplicate it.
        if (adapter.findDataByType(wrapData.type) != null) {
            needAdd = false;
        }
        if (needAdd) {
            adapter.addData(wrapData);
        } else {
            adapter.updateData(wrapData);
        }
        // The score card, type 4, is only shown for installed packages and follows the same
        // add-or-update choice as the type 1 card.
        if (PackageManagerHelper.getInstance().isInstalled(appDetails.getPackageName())) {
            DetailWrapData<AppDetails> wrapDataScore = new DetailWrapData<>(4, appDetails);
            wrapDataScore.order = layoutStrategy.getOrder().score;
            if (needAdd) {
                adapter.addData(wrapDataScore);
            } else {
                adapter.updateData(wrapDataScore);
            }
        }
        HashMap<String, String> baseBehaviorMap = buildParams(keyMap);
        // The floating header gets the source icon bitmap, when one was passed, and a copy of the
        // tracking map tagged as the top item.
        headerView.bindDetails(requestManager, appDetails, iconImage, logF, baseBehaviorMap);
        // 改了样式后需要配置
        if (layoutStrategy.isSpecialStyle()) {
            headerView.applyTheme(R.drawable.detail_button_download_selector_game, R.color.detail_header_text, R.color.detail_header_text);
            Drawable buttonProcessDrawable = getResources().getDrawable(R.drawable.progress_bar_horizontal_bg);
            headerView.downloadButton.setProgressBarDrawable(buttonProcessDrawable);
            Drawable buttonBackgroundDrawable = getResources().getDrawable(R.drawable.detail_download_button_bg);
            headerView.downloadButton.setTextViewDrawable(buttonBackgroundDrawable);
            headerView.downloadButton.setTextColor(Color.WHITE);
        }
        // Runs after binding, so an immediate download starts with the fully merged details.
        autoClickDownload();
        ((AppDetailActionBar) getPresenter()).setAppDetails(this.appDetails);
        // Non-game special styles rerun createRecyclerView to recolour the list and replace its
        // divider.
        if (!(layoutStrategy instanceof GameCard) &&
                layoutStrategy.isSpecialStyle()) {
            int colorRes = getResources().getColor(R.color.C3_3);
            createRecyclerView(rootLayout);
        }
    }

    /**
     * 添加行为
     */
    private HashMap<String, String> buildParams(HashMap<String, String> keyMap) {
        // Works on a copy, so keyMap itself is never changed; "page" and "action" always override
        // any copied values.
        HashMap<String, String> baseBehaviorMap = new HashMap<>();
        if (keyMap != null) {
            baseBehaviorMap.putAll(keyMap);
        }
        baseBehaviorMap.put("page", "detail");
        baseBehaviorMap.put("action", "topItem");
        return baseBehaviorMap;
    }

    @Override
    public void onInVisible(Bundle args) {
        super.onInVisible(args);
        // Cancels the pending in-view popup when the page is hidden before its delay passes.
        BaseApplication.removeFromMainHandler(showInViewRunnable);
    }
}
