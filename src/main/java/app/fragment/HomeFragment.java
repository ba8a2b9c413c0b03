/*
 * Drives the home screen: paged feed data is bound to a HomeRecyclerView under a collapsing search
 * and banner header, beside a floating ad and a timed dialog. Page 1 comes from the HTTP cache,
 * from data kept in ResultBus, or from the network. Each successful HomeDataRequest goes to
 * HomeDataTask on a worker pool and returns on the main thread to handleLoadResult, which replaces
 * or appends homeData. Scroll callbacks feed scrollY and scrollProgress, which updateHeaderOffset
 * and snapHeader turn into header, tab and status bar changes, while scrollHandler slides the
 * float ad. EventBus handlers are registered in onCreate and removed in onDestroy.
 */
package app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.ad.home.HomeAdKt;
import app.sp.hook.EventTracker;
import app.detail.loader.AppDetailLoader;
import app.detail.loader.PlaceholderLoadCallback;
import app.home.card.SpecialAppsHolder;
import app.home.filter.HomeDataHelper;
import app.home.list.HomeAdapter;
import app.json.creator.AppDetailsCreator;
import app.net.BaseRequest;
import app.net.HttpClientProvider;
import app.net.HttpManager;
import app.net.RequestCanceller;
import app.net.request.HomeDataRequest;
import app.net.request.RecommendRequest;
import app.net.request.TimingDialogRequest;
import app.core2.AppPrefKeys;
import app.core2.WorkerThread;
import app.stat2.StatisticsManager;
import app.task.DownloadTaskHolder;
import app.task.NetworkState;
import app.task.ResumeStore;
import app.task.TaskQueue;
import app.ui.widget.BaseCardView;
import app.ui.widget.ResultListener;
import app.ui.widget.SearchHeaderView;
import app.ui.widget.SearchHeaderView2;
import app.ui.widget.TimingDialog;
import app.update.PortalConfigManager;
import app.update.ResultBus;
import app.update.StatusBarUtils;
import app.update.ThemeManager;
import app.util2.BrandExposeUtils;
import app.util2.DisplayUtil;
import app.util2.FileUtils2;
import app.util2.InstallJsonUtils;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.NetworkUtils;
import app.util2.PrefsStore;
import app.util2.SystemUtils;
import app.util2.ThreadPools;
import app.util2.TimeWindow;
import link.router.LinkIntents;
import link.router.UrlRouter;
import okhttp3.CacheControl;
import okhttp3.Call;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.prinerel.viewmodel.special.SpecialViewModel;
import com.gamefun.apk2v.R;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.bean.CommonParams;
import com.mobile.indiapp.bean.DiscoverBanner;
import com.mobile.indiapp.bean.HeadAgility;
import com.mobile.indiapp.bean.HomeData;
import com.mobile.indiapp.bean.HomeDataItem;
import com.mobile.indiapp.bean.HomeDownloadRecBean;
import com.mobile.indiapp.bean.HomeDownloadRecWrapData;
import com.mobile.indiapp.bean.Personalized;
import com.mobile.indiapp.bean.RecommendAppData;
import com.mobile.indiapp.bean.TimingDialogConfig;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.ixnobex.feature.network.okhttp.NoCacheException;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.track.widget.TrackImageView;
import com.mobile.indiapp.widget.CollapseLayout;
import com.mobile.indiapp.widget.xrecycler.HomeArrowPERefreshHeader;
import com.mobile.indiapp.widget.xrecycler.HomeArrowRefreshHeader;
import com.mobile.indiapp.widget.xrecycler.HomeRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Pair;

// Home page: the paged home feed with a collapsing header, a floating ad and the timing dialog.
public class HomeFragment extends BaseAppFragment implements BaseRequest.Callback, View.OnClickListener, HomeRecyclerView.LoadingListener, ResultListener, ResultBus.ResultListener<HomeData>, SpecialAppsHolder.HomeRecommendListener {

    /**
     * Context captured in onCreate and used for prefs, network checks and view creation
     * throughout.
     */
    private Context hostContext;

    /**
     * Data currently bound to the list; later pages are appended to its items, and showEmpty sets
     * it to null so that later failures fall back to the empty or error screen.
     */
    private HomeData homeData;
    /**
     * Meta string from the last successful response, sent with every following HomeDataRequest.
     */
    private String requestMeta = "";
    /**
     * Last page applied by handleLoadResult; onLoadMore asks for the page after it, and showEmpty
     * resets it to 1.
     */
    private int pageNumber = 1;
    /**
     * Posted on WorkerThread by scheduleTimingDialog and removed in onDestroy, so a pending send
     * is dropped when the fragment is destroyed.
     */
    Runnable timedRequestTask = new Runnable() {
        @Override
        public void run() {
            triggerTimedRequest();
        }
    };

    private HomeAdapter homeAdapter;
    CollapseLayout collapseLayout;
    private FrameLayout headerContainer;
    private TrackImageView floatAdImage;
    private View floatAdLayout;
    private ImageView floatCloseButton;
    /**
     * True only after applyBanners received a non-empty list on a supported platform; while false,
     * updateHeaderOffset pins scrollProgress at 1 instead of fading the header.
     */
    private boolean hasBanner;
    private float scrollProgress;  // 0 expand, 1 collapse
    /**
     * Header scroll offset in pixels, written by updateHeaderOffset and snapHeader and compared
     * against the collapse layout's threshold and expand height.
     */
    private int scrollY;
    private SearchHeaderView bannerController;
    private View headerInnerView;
    private int scrollDirection = 0;// 0 initial, 1 dy < 0, 2 dy > 0, 3 no movement
    private RequestManager requestManager;
    /**
     * Debounces onClick, so a click inside the current time window is ignored.
     */
    private TimeWindow clickGuard = new TimeWindow();
    /**
     * Apps of all loaded special cards, rebuilt from page 1 and handed to HomeAdKt to place item
     * ads; HomeDataTask fills it from a worker thread.
     */
    List<AppDetails> appList = new ArrayList<>();
    /**
     * Read from the key_show_banner pref in onCreate; when false, the banner stays hidden and the
     * header uses setupDrawables instead of applyNightTheme.
     */
    private boolean showBanner = false;
    /**
     * Snap animation from snapHeader, kept so that a new snap is skipped while one is still
     * running.
     */
    ValueAnimator scrollAnimator;

    // Slides the floating ad in or out depending on the scroll state.
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent only for the idle state and always shows the ad; message 2 follows
            // the latest scroll direction, and a direction of 0 or 3 leaves the ad where it is.
            switch (msg.what) {
                case 1:
                    slideFloatAd(true); /*在列表顶部，显示广告入口*/
                    break;
                case 2:
                    switch (scrollDirection) {
                        case 1:/* dy < 0: show the ad entry */
                            slideFloatAd(true);
                            break;
                        case 2:/* dy > 0: slide the ad entry aside */
                            slideFloatAd(false);
                            break;
                    }
                    break;
            }
        }
    };

    private SearchHeaderView2 headerPresenter;
    private HomeRecyclerView recyclerView;
    /**
     * Delayed refresh-header setup from onContentCreated, kept so that onDestroy and onDestroyView
     * can cancel it.
     */
    private Runnable refreshHeaderTask;

    @Override
    public void onRetry() {
        // Without a network nothing happens, so the retry screen stays as it is.
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            showLoading();
            // A retry always restarts from page 1 with checkCached false.
            requestHomePage(false, 1);
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        // Float ad visibility is settled each time content is shown: the ad is hidden when the
        // data has no float view and left alone when showHomeFloatView() is false. Otherwise it is
        // shown now, or after its detail has loaded.
        if (homeData != null) {
            // 显示广告入口
            if (homeData.floatView != null) {
                if (!homeData.floatView.showHomeFloatView()) {
                    return;
                }
                // The exposure event fires only when the layout is not already visible, so
                // repeated showContent calls do not log it twice.
                if (floatAdLayout.getVisibility() != View.VISIBLE) {
                    StatisticsManager.getInstance().logEvent("10010", "145_0_0_0_0");
                }
                String targetUrl = homeData.floatView.content;
                // For an app-detail link the ad stays hidden until the detail has loaded, and it
                // appears only if that load succeeded and the fragment is still alive; any other
                // link is shown at once.
                if (!TextUtils.isEmpty(targetUrl) && LinkIntents.isAppDetailLink(targetUrl)) {
                    if (floatAdLayout != null) {
                        floatAdLayout.setVisibility(View.GONE);
                    }
                    Uri uri = Uri.parse(targetUrl);
                    AppDetailLoader.getInstance().loadDetailFromUri(uri, new PlaceholderLoadCallback("HomeFloatView") {
                        @Override
                        public void onDetailLoaded(String placeHolder, boolean success) {
                            super.onDetailLoaded(placeHolder, success);
                            if (success && SystemUtils.isFragmentAlive(HomeFragment.this)) {
                                showFloatAd();
                            }
                        }
                    });
                } else {
                    showFloatAd();
                }
            } else if (homeData.floatView == null) {
                floatAdLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        homeData = null;
        pageNumber = 1;
    }

    private void snapHeader() {
        // Snaps the header to fully expanded or fully collapsed once scrolling stops
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            return;
        }
        // Nothing is snapped when the list is past the threshold or when the header already sits
        // at either end.
        float threshold = collapseLayout.getThreshold();
        if (scrollY > threshold) {
            return;
        }
        if (scrollProgress == 1 || (scrollProgress == 0)) {
            return;
        }

        // The animation heads for the nearer end and lasts at most 160 ms, less the nearer it
        // starts to that end, but never under 50 ms. With threshold 200, scrollY 150 is past 100,
        // so it runs from 150 to 200 in max((1 - 50/100) * 160, 50) = 80 ms. A scrollY of 40 runs
        // from 40 to 0 in max(40/100 * 160, 50) = 64 ms.
        int scaleY = 0;
        if (scrollY >= threshold / 2f) {
            scaleY = Math.max((int) ((1 - (scrollY - threshold / 2f) / (threshold / 2f)) * 160), 50);
            scrollAnimator = ValueAnimator.ofFloat(scrollY, threshold).setDuration(scaleY);
        } else {
            scaleY = Math.max((int) ((scrollY / (threshold / 2f)) * 160), 50);
            scrollAnimator = ValueAnimator.ofFloat(scrollY, 0).setDuration(scaleY);
        }

        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame scrolls by the gap between the animated value and scrollY, so the
                // list lands on the target provided that scrollY follows the list while it moves.
                int y = (int) ((float) animation.getAnimatedValue() - scrollY);
                recyclerView.scrollBy(0, y);
            }
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If the scroll did not stop exactly at an end, the state is forced there: past
                // halfway it counts as collapsed, otherwise the list and the refresh header are
                // reset to the top.
                if (!(scrollProgress == 0 || scrollProgress == 1)) {
                    if (scrollProgress > 0.5) {
                        scrollY = (int) collapseLayout.getThreshold();
                    } else {
                        recyclerView.setCurrentScrollY(0);
                        recyclerView.resetHeaderState();
                        scrollY = 0;
                    }
                    updateHeaderOffset(scrollY);
                }
            }
        });
        scrollAnimator.start();
    }

    private void scheduleTimingDialog() {
        // A switch value of 1 allows every call and 2 allows one per calendar day; values of 0 or
        // below, or any other value, schedule nothing.
        if (PortalConfigManager.getInstance().getNineNineConfig() == null || PortalConfigManager.getInstance().getNineNineConfig().getTimingDialogSwitch() <= 0) {//未开启弹窗
            return;
        }
        // MainActivity.isActive is set once a timing dialog is shown, so no further request is
        // scheduled while it holds.
        if (MainActivity.isActive) {
            return;
        }

        // The timingDialogDailyShowCheckBox pref, true by default, turns the dialog off when
        // false.
        if (!PrefsStore.getBooleanFromAppPrefs(getContext(), AppPrefKeys.timingDialogDailyShowCheckBox, true)) {
            return;
        }
        boolean canShow = false;
        if (PortalConfigManager.getInstance().getNineNineConfig().getTimingDialogSwitch() == 1) {
            canShow = true;
        }

        if (PortalConfigManager.getInstance().getNineNineConfig().getTimingDialogSwitch() == 2) {
            String pattern = "yyyy-MM-dd";
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            String now = sdf.format(date);
            // The date is stored as soon as the day's first call passes, before the request is
            // sent. In mode 2, a retry made after a failed request therefore finds today's date
            // and schedules nothing.
            String lastRequest = PrefsStore.getStringFromAppPrefs(getActivity(), AppPrefKeys.timingDialogEveryDayFlag, "");
            if (!lastRequest.equalsIgnoreCase(now)) { // at most once per day
                canShow = true;
                PrefsStore.putStringInAppPrefs(getActivity(), AppPrefKeys.timingDialogEveryDayFlag, now);
            }
        }
        if (canShow) {
            // Removing first keeps a single pending request. The delay grows with retryCount: 0 ms
            // at first, then 1, 2 and 3 seconds for the retries.
            WorkerThread.removeTask(timedRequestTask);
            WorkerThread.postTaskDelayed(timedRequestTask, retryCount * 1000);
        }
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Returns true when the ad may be shown: when there is no offDuration, when floatAD has never
     * been written, or once offDuration seconds have passed since its last write, which
     * clearFloatAdCache makes on close. With offDuration 3600 and a close 10 minutes ago, 600000 <
     * 3600000, so it returns false.
     */
    private boolean isFloatAdExpired() {
        if (TextUtils.isEmpty(homeData.floatView.offDuration)) {
            return true;
        }
        File homeFloatCacheFile = new File(this.hostContext.getCacheDir().getPath() + "/floatAD");
        if (!homeFloatCacheFile.exists()) {
            return true;
        }
        long offTime = Long.valueOf(homeData.floatView.offDuration) * 1000;
        long nowTime = System.currentTimeMillis();
        // 当前时间距离关闭广告已经过offDuration秒，则认为可以显示广告
        return !((nowTime - homeFloatCacheFile.lastModified()) < offTime);
    }


    // Initializes the scroll listeners on the recycler view so that we can listen for scroll changes, and do appropriate animations for the header
    // banner to be displayed.
    private void initScrollListeners() {
        // Initiates the below listener once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The TaskQueue event posted here is the same one collapseHeader posts each time
                // scrolling stops.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                EventBus.getDefault().post(new TaskQueue());
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Distance scrolled since the last 10 dp step; moves in both directions add into it,
            // so opposite moves cancel out.
            int totalDy = 0;

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                totalDy += dy;
                // Once the header is fully collapsed, updateHeaderVisibility gets 0 after each 10
                // dp of scrolling down and 1 after each 10 dp up.
                if (dy > 0) {
                    scrollDirection = 2;
                    if (totalDy >= DisplayUtil.dpToPx(10f)) {
                        totalDy = 0;
                        if (scrollProgress >= 1.0f) {
                            headerPresenter.updateHeaderVisibility(0.0f);
                        }
                    }
                } else if (dy < 0) {
                    scrollDirection = 1;
                    if (totalDy <= -DisplayUtil.dpToPx(10f)) {
                        totalDy = 0;
                        if (scrollProgress >= 1.0f) {
                            headerPresenter.updateHeaderVisibility(1.0f);
                        }
                    }
                } else {
                    scrollDirection = 3;
                }
                if (recyclerView.isReleased()) {
                    if (scrollY <= collapseLayout.getExpandHeight()) {
                        recyclerView.onScrollChanged(0, 0, 0, 0);
                    }
                }
                // The refresh header counts as animating exactly while the list moves; going idle
                // clears the flag again.
                recyclerView.getRefreshHeader().isAnimating = dy != 0;
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Idle pauses the banner while the header is in view and snaps a half-collapsed
                // header; dragging resumes the banner. Every state then becomes a float ad
                // message.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // idle
                    collapseHeader();
                    snapHeader(); //合适的高度悬停
                    recyclerView.getRefreshHeader().isAnimating = false;
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) { // dragging
                    expandHeader();
                }
                LogUtils.logInfo("Scroller", "onScrollStateChanged newState = " + newState);
                sendScrollMessage(newState);
            }
        });
    }

    /**
     * Applies paging results for special cards from SpecialViewModel, whose pairs hold a status
     * and a special id, and redraws the changed card.
     */
    private void observeSpecials() {
        SpecialViewModel specialViewModel = ViewModelProviders.of(this).get(SpecialViewModel.class);
        specialViewModel.getPageInfo().observe(this, new Observer<Pair<Integer, Long>>() {
            @Override
            public void onChanged(Pair<Integer, Long> pair) {
                if (homeData == null || homeData.items == null) {
                    return;
                }
                // Status 4 (pair.getFirst()) marks the special whose id is pair.getSecond() as having no more
                // pages. Only the first match is updated. Adapter positions include the list
                // headers, hence the offset.
                if (pair.getFirst() == 4) {
                    for (HomeDataItem item : homeData.items) {
                        if (item.special != null && item.special.getPageNext() != null && item.special.getId() == pair.getSecond()) {
                            item.special.getPageNext().setHasMore(false);
                            item.special.setDataChanged(true);
                            homeAdapter.notifyItemChanged(homeData.items.indexOf(item) + recyclerView.getHeadersCount());
                            return;
                        }
                    }
                    return;
                }

                // Any other status clears the loading flag of the first special with that id.
                // Status 200 also moves the apps fetched for it from the view model into the card
                // and advances the card's page.
                for (HomeDataItem item : homeData.items) {
                    if (item.special == null || item.special.getId() != pair.getSecond()) {
                        continue;
                    }
                    item.special.setLoading(false);

                    switch (pair.getFirst()) {
                        case 200:
                            // 如果有cardId，直接使用cardId去查找需要列表数据
                            int itemKey = item.special.getPageNext() != null ? item.special.getPageNext().getCardId() : (int) item.special.getId();
                            // Fetched apps are looked up by the next page's card id when there is
                            // one, otherwise by the special id.
                            List<AppDetails> apps = specialViewModel.removeApps(itemKey);
                            item.special.getApps().addAll(apps);
                            item.special.incrementPage();
                            item.special.setDataChanged(true);
                            homeAdapter.notifyItemChanged(homeData.items.indexOf(item) + recyclerView.getHeadersCount());
                            break;
                    }
                    break;
                }
            }
        });
    }


    public void loadInitialHome() {
        // Loads the first page from the HTTP cache if it is there, else asks for the stored home data.
        String firstPageUrl = PrefsStore.getStringOrNull(hostContext, "home_request_url_1");
        HttpManager manager = HttpClientProvider.getInstance().getManager();
        // A first-page URL stored in prefs that has a cached response is replayed from the HTTP
        // cache; otherwise the data kept in ResultBus is requested and arrives in onResult.
        if (!TextUtils.isEmpty(firstPageUrl) && manager.hasCache(firstPageUrl)) {
            // Get from the home cache.
            loadHomeUrl(firstPageUrl, 1);
        } else {
            ResultBus.request(1, this);
        }
    }


    /**
     * Writes an empty floatAD file. Its modification time marks when the ad was closed, and
     * isFloatAdExpired measures offDuration from that time.
     */
    private void clearFloatAdCache() {
        // clear cache content
        FileUtils2.writeString(this.hostContext.getCacheDir().getPath() + "/floatAD", "", false);
    }

    private void expandHeader() {
        collapseLayout.resumeBanner();
    }

    /**
     * Stopping a scroll posts the TaskQueue event and pauses banner rotation while scrollY is
     * within the header's expanded height.
     */
    private void collapseHeader() {
        EventBus.getDefault().post(new TaskQueue());

        if (scrollY <= collapseLayout.getExpandHeight()) {
            collapseLayout.pauseBanner();
        }
    }

    // Retries of the timing dialog request.
    private int retryCount = 0;

    /**
     * Logs the request statistic and sends a TimingDialogRequest; its result comes back through
     * onResponseSuccess or onResponseFailure.
     */
    public void triggerTimedRequest() {
        StatisticsManager.getInstance().logEvent("10010", "141_3_{B}_0_0".replace("{B}", "" + 1));
        TimingDialogRequest.create(this).send();
    }

    // Resets the no-more state of the list.
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            recyclerView.resetNoMore();
        }
    };


    /**
     * Shows the float ad only when the data has one and its close period has run out. It then
     * loads the big icon with a placeholder, tags the image with tracking info and logs the
     * exposure.
     */
    private void showFloatAd() {
        if (homeData == null || homeData.floatView == null) {
            return;
        }
        if (!isFloatAdExpired()) {
            return;
        }

        floatAdLayout.setVisibility(View.VISIBLE);
        requestManager.asDrawable().load(homeData.floatView.bigIconUrl).apply(RequestOptions.placeholderOf(R.drawable.ic_ad_placeholder).centerCrop()).into(floatAdImage);
        TrackInfo trackInfo = getTrackInfo();
        trackInfo.setBatchId(homeData.floatView.batchId);
        trackInfo.setId(homeData.floatView.id);
        trackInfo.setType(1);
        trackInfo.setFParam("145_0_0_0_0");
        floatAdImage.setTrackInfo(trackInfo);
        EventTracker.trackEvent("home_commercial_show", "place_id", homeData.floatView.id + "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Clicks inside the guard's window are dropped; the window starts again with each accepted
        // click.
        if (clickGuard.isWithinTimeout()) {
            return;
        }
        clickGuard.markNow();
        switch (view.getId()) {
            case R.id.ad_image:
                if (homeData != null && homeData.floatView != null) {
                    // With third_content set, the click is logged and a toast is shown when
                    // offline; otherwise the content URL is opened with its title and log extras.
                    if (homeData.floatView.third_content != null && homeData.floatView.third_content.length() > 0) {
                        EventTracker.trackEvent("home_commercial_click", "place_id", homeData.floatView.id + "");
                        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
                            Toast.makeText(hostContext, R.string.network_error_toast_string, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                Uri adUri = Uri.parse(homeData.floatView.third_content);
                                String channelId = adUri.getQueryParameter("placement");
                                TextUtils.isEmpty(channelId);
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", homeData.floatView.title);
                        bundle.putString("logF", "145_0_0_0_1");
                        UrlRouter.openUrlWithExtras(hostContext, homeData.floatView.content, bundle);
                        EventTracker.trackEvent("home_commercial_click", "place_id", homeData.floatView.id + "");
                    }
                }
                break;
            case R.id.close_img:
                // Closing hides the ad and stamps floatAD, so isFloatAdExpired keeps the ad hidden
                // for offDuration seconds.
                floatAdLayout.setVisibility(View.GONE);
                EventTracker.trackEvent("home_commercial_close", "place_id", homeData.floatView.id + "");
                clearFloatAdCache();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WeakReference<HomeFragment>(this);
        // Registered here and unregistered in onDestroy, so the Subscribe handlers are active for
        // the whole fragment lifetime.
        EventBus.getDefault().register(this);
        // Glide requests made through this manager follow the fragment's lifecycle.
        requestManager = Glide.with(this);
        hostContext = getContext();
        setHasHeader(true);
        setFullScreen(true);
        showBanner = PrefsStore.getBooleanFromAppPrefs(hostContext, "key_show_banner", false);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The pending timed request and the main-handler runnables are dropped so they do not run
        // after destruction.
        WorkerThread.removeTask(timedRequestTask);
        if (null != refreshHeaderTask) {
            BaseApplication.removeFromMainHandler(refreshHeaderTask);
        }
        BaseApplication.removeFromMainHandler(refreshRunnable);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != refreshHeaderTask) {
            BaseApplication.removeFromMainHandler(refreshHeaderTask);
        }
        // The header controller is released together with the view; setupHeader creates a new one.
        if (bannerController != null) {
            bannerController.release();
            bannerController = null;
        }
    }

    @Subscribe
    public void onFakeProgressCompletEvent(DownloadTaskHolder defaultDownloadInstallMessage) {
        // The event's status is used as an adapter position; out-of-range values or a missing
        // adapter are ignored, and only special or personalized cards are marked changed and
        // redrawn.
        if (SystemUtils.isFragmentAlive(this) && defaultDownloadInstallMessage != null) {
            int status = defaultDownloadInstallMessage.getStatus();
            if (null == homeAdapter || status < 0 || status >= homeAdapter.getItemCount()) {
                return;
            }
            HomeDataItem homeDataItem = homeAdapter.getItem(status);
            if (homeAdapter.isSpecial(status)) {
                if (null != homeDataItem) {
                    AppSpecial appSpecial = homeDataItem.special;
                    if (null != appSpecial) {
                        appSpecial.setDataChanged(true);
                        this.homeAdapter.notifyItemChanged(status);
                    }
                }
            } else if (homeAdapter.isPersonalized(status)) {
                if (null != homeDataItem) {
                    Personalized beans = homeDataItem.personalized;
                    if (null != beans) {
                        beans.setDataChanged(true);
                        this.homeAdapter.notifyItemChanged(status);
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the status bar alpha from the current header progress when the fragment is
        // shown again.
        if (!hidden && StatusBarUtils.isTranslucent() && ((BaseActivity) getActivity()).getThemeConfig() != null) {
            ((BaseActivity) getActivity()).getThemeConfig().setStatusBarAlpha(scrollProgress);
        }
    }

    // Schedules the timing dialog when the config event arrives.
    @Subscribe
    public void onReceiveConfigEvent(ResumeStore info) {
        // Scheduling waits until the must-have dialog has been shown and no timing dialog is
        // active.
        if (PrefsStore.getBooleanFromAppPrefs(hostContext, AppPrefKeys.hadShowMustHaveDialog, false) && !MainActivity.isActive) {
            scheduleTimingDialog();
        }
    }

    @Subscribe
    public void onReplaceAppsEvent(NetworkState appreplaceEvent) {
        if (homeData == null || homeAdapter == null) {
            return;
        }
        // Personalized apps are swapped in the data, then the whole list is redrawn.
        HomeDataHelper.replacePersonalizedApps(homeData, true);
        homeAdapter.notifyDataSetChanged();
    }

    // This method receives failure updates from a request object.
    @Override
    public void onResponseFailure(Exception e, Object requestObj) {
        // Results that arrive after the fragment is gone are dropped.
        if (!SystemUtils.isFragmentAlive(this)) return;

        if (requestObj instanceof HomeDataRequest) {
            HomeDataRequest request = (HomeDataRequest) requestObj;
            // The first page ends the pull refresh and later pages end the load-more footer.
            // Response code 4 also posts refreshRunnable to reset the no-more state.
            if (1 == request.page) {
                recyclerView.refreshComplete(false);
            } else {
                if (HomeDataRequest.responseCode == 4) {
                    recyclerView.loadingComplete(false);
                    BaseApplication.postToMainHandler(refreshRunnable);
                } else {
                    recyclerView.loadingComplete(false);
                }
            }
            // With nothing on screen, a NoCacheException falls back to the data kept in ResultBus;
            // any other failure, including a null exception, shows the network error when offline
            // and the empty page otherwise.
            if (null == homeData) {
                if (e instanceof NoCacheException) {//没有cache
                    ResultBus.request(1, this);
                } else {
                    if (!NetworkUtils.isNetworkAvailable(hostContext)) {
                        showNetError();
                    } else {
                        showEmpty();
                    }
                }
            }
        } else if (requestObj instanceof TimingDialogRequest) {
            // Up to three retries go through scheduleTimingDialog, each raising retryCount and
            // with it the delay. The fourth failure in a row resets the count to 0 and stops
            // retrying.
            if (retryCount > 2) {  // 超过最大尝试次数
                retryCount = 0;
            } else {
                retryCount++;
                if (!MainActivity.isActive) {
                    scheduleTimingDialog();
                }
            }
        }
    }

    @Override
    public void onResponseSuccess(Object responseData, Object requestObj, boolean cached) {
        if (!SystemUtils.isFragmentAlive(this)) return;

        if (requestObj instanceof HomeDataRequest) {
            // A null body takes the failure path with a null exception, so it never counts as a
            // missing cache.
            if (null == responseData) {//没数据
                onResponseFailure(null, requestObj);
            } else {
                HomeData homeData = (HomeData) responseData;
                // The response meta is kept for the next request, and processing continues on a
                // worker thread through handleHomeResponse.
                requestMeta = homeData.meta;
                handleHomeResponse(homeData, (HomeDataRequest) requestObj);
            }

        } else if (requestObj instanceof TimingDialogRequest) {
            // Response code 10102 ends the flow with neither a retry nor a dialog.
            if (((TimingDialogRequest) requestObj).getResponseCode() == 10102) {
                return;
            }
            if (null != responseData) {
                retryCount = 0;
                StatisticsManager.getInstance().logEvent("10010", "141_3_{B}_0_0".replace("{B}", "" + 2));
                showTimingDialog(responseData);
            } else {
                // Try again after sometime
                if (retryCount > 2) {  // 超过最大尝试次数
                    retryCount = 0;
                } else {
                    retryCount++;
                    if (!MainActivity.isActive) {
                        scheduleTimingDialog();
                    }
                }
            }
        } else if (requestObj instanceof RecommendRequest) {
            // Only RecommendAppData results are inserted; the request carries the card bean that
            // gives the position.
            if (responseData instanceof RecommendAppData) {
                RecommendAppData recommendAppData = (RecommendAppData) responseData;
                RecommendRequest homeRecommendRequest = (RecommendRequest) requestObj;
                insertRecommendItem(recommendAppData, homeRecommendRequest);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Items without a special (content cards) add no apps. Callers clear appList first for page 1. It is
     * called from the worker task and from onFirstShow.
     */
    void collectItemApps(List<HomeDataItem> items) {
        for (HomeDataItem item : items) {
            if (item.special != null) appList.addAll(item.special.getApps());
        }
    }

    /**
     * Creates the header on first use, then sets hasBanner and the banner's visibility. Exceptions
     * are printed and swallowed, so a bad banner list does not stop the rest of the page from
     * binding.
     */
    private void applyBanners(List<DiscoverBanner> data) {
        try {
            // No banners, or a platform older than Honeycomb, hides the banner and sets hasBanner
            // to false.
            if (data == null || data.isEmpty() || !SystemUtils.isHoneycombOrLater()) {
                if (headerContainer == null) {
                    setupHeader(null);
                    recyclerView.addHeaderToTop(headerContainer);
                    recyclerView.setAdapter(homeAdapter);
                }
                hasBanner = false;
                recyclerView.setScrollViewCallbacks(this);
                collapseLayout.setBannerVisible(View.GONE);
                return;
            }
            hasBanner = true;
            if (headerContainer == null) {
                setupHeader(null);
                recyclerView.addHeaderToTop(headerContainer);
                recyclerView.setAdapter(homeAdapter);
            }
            recyclerView.setScrollViewCallbacks(this);
            headerPresenter.initDrawables();
            // With showBanner on, a header that is already partly collapsed keeps its progress,
            // and otherwise collapse() is applied. With it off, the banner is hidden and the
            // layout is expanded.
            if (this.showBanner) {
                collapseLayout.setBannerVisible(View.VISIBLE);
                collapseLayout.setBannerData(data, getTrackInfo());
                if (this.scrollProgress > 0) {
                    collapseLayout.setTabProgress(this.scrollProgress);
                } else {
                    collapseLayout.collapse();
                }
            } else {
                collapseLayout.setBannerVisible(View.GONE);
                collapseLayout.expand();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Empty or null lists are skipped, so the previous banner state and hasBanner stay as they
     * were.
     */
    private void handleBanners(List<DiscoverBanner> data) {
        if (ListUtils.isListNotEmpty(data)) {
            applyBanners(data);
        }
    }

    /**
     * Maps RecyclerView scroll states to scrollHandler messages: idle cancels any pending
     * direction message and sends 1, while dragging and settling send 2.
     */
    private void sendScrollMessage(int state) {
        switch (state) {
            case 0: // idle
                scrollHandler.removeMessages(2);
                scrollHandler.sendEmptyMessage(1);
                break;
            case 1:
            case 2:
                scrollHandler.sendEmptyMessage(2);
                break;
        }
    }

    /**
     * Turns a header scroll offset into header layout and into tab, search box and status bar
     * progress, then stores the offset in scrollY and in the list.
     */
    public void updateHeaderOffset(int currentScrollY) {
        try {
            if (headerContainer == null || collapseLayout == null) {
                return;
            }
            if (headerPresenter == null)
                return;
            if (hasBanner) {
                // The remaining header height is the expanded height minus the offset, and
                // anything below the collapsed height counts as 0. For example, expand 600,
                // collapse 150 and offset 500 give 100, so the height is 0 and no relayout
                // happens.
                int headerHeight = (int) (collapseLayout.getExpandHeight() - currentScrollY);
                if (headerHeight < collapseLayout.getCollapseHeight()) {
                    headerHeight = 0;
                }
                if (headerHeight != 0) {
                    ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
                    if (params != null && params.height != headerHeight) {
                        headerContainer.requestLayout();
                        recyclerView.scrollTo(0, currentScrollY);
                    }
                }
                // Progress is the offset divided by the threshold, clamped to 0 through 1:
                // threshold 200 and offset 50 give 0.25.
                float progress = currentScrollY / collapseLayout.getThreshold();
                progress = Math.max(0, Math.min(1, progress));
                // Once the header is fully collapsed, further scrolling returns early, so scrollY
                // and the list's current scroll value keep their last values.
                if (this.scrollProgress == 1 && progress >= 1) {
                    return;
                }

                this.scrollProgress = progress;
                collapseLayout.setTabProgress(scrollProgress);// tablayout出现
                headerPresenter.updateHeaderAlpha(scrollProgress);// 搜索框背景变色
                headerPresenter.applyScrollAlpha(scrollProgress); // 设置搜索框的透明度
                setHeaderProgress(scrollProgress);//修改StatusBar颜色
            } else {
                // Without a banner, the header is always treated as collapsed.
                this.scrollProgress = 1;
            }
            this.scrollY = currentScrollY;

            recyclerView.setCurrentScrollY(this.scrollY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void slideFloatAd(boolean isSlideUp) {
        if (homeData == null || homeData.floatView == null) {
            return;
        }
        // When slid in, the ad sits at translation 0; when slid aside, it moves 50 dp along x,
        // over 200 ms either way.
        float transX = isSlideUp ? DisplayUtil.dp2px(NineAppsApplication.getInstance(), 0) : DisplayUtil.dp2px(NineAppsApplication.getInstance(), 50);
        ObjectAnimator animator = ObjectAnimator.ofFloat(floatAdImage, "translationX", transX);
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onFirstShow(Bundle savedInstanceState) {
        super.onFirstShow(savedInstanceState);

        // When data is already held, the app list and ads are rebuilt and everything is bound
        // again. Otherwise, with pageNumber at 1 the initial cache path is used, and with any
        // other page number page 1 is requested when online.
        if (null != homeData) {
            appList.clear();
            HomeAdKt.loadTopBannerAds(homeData.banner);
            collectItemApps(homeData.items);
            HomeAdKt.fillHomeItemAds(homeData.items, appList);
            handleBanners(homeData.banner);
            bindHeadAgility(homeData.headAgility, homeData.batchId);
            updateItems(homeData.items, homeData.batchId);
            showContent();
        } else {
            if (pageNumber == 1) {
                loadInitialHome();
            } else {
                if (NetworkUtils.isNetworkAvailable(hostContext)) {
                    pageNumber = 1;
                    requestHomePage(false, pageNumber);
                }
            }
        }
        // The specials observer is tied to this fragment's lifecycle.
        observeSpecials();

    }

    @Override
    public void onVisible(Bundle savedInstanceState) {
        super.onVisible(savedInstanceState);
        // Becoming visible redraws the whole list, and the float ad exposure is logged again when
        // the ad is on screen and the fragment is visible to the user.
        if (this.homeAdapter != null) {
            this.homeAdapter.notifyDataSetChanged();
        }
        if (floatAdLayout.getVisibility() == View.VISIBLE) {
            if (userVisible) {
                EventTracker.trackEvent("home_commercial_show", "place_id", homeData.floatView.id + "");
            }
        }
    }

    /**
     * Builds a new header on each call: it inflates the container, creates its SearchHeaderView
     * controller and finds the collapse layout inside it.
     */
    private void setupHeader(Bundle savedInstanceState) {
        if (!SystemUtils.isFragmentAlive(this)) return;
        headerContainer = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.main_home_header, null);
        bannerController = new SearchHeaderView(getContext(), true);
        headerInnerView = bannerController.createView(LayoutInflater.from(getActivity()), headerContainer, savedInstanceState);
        bannerController.onViewCreated(headerInnerView, savedInstanceState);
        bannerController.setParentFragment(this);
        headerContainer.addView(headerInnerView);
        headerContainer.setId(R.id.main_header);
        collapseLayout = headerContainer.findViewById(R.id.collapsed_container);
        collapseLayout.setRequestManager(requestManager);
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (this.showBanner) {
            bannerController.applyNightTheme();
            // After the first layout, the list background image is layered at the bottom of the
            // header with a height of screen width * 260 / 720. A 1080 px wide screen and a 900 px
            // header give 390 px and a top inset of 510.
            headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                    Drawable drawable = ThemeManager.getInstance(hostContext).loadDrawable(R.attr.main_list_background);
                    if (null != drawable) {
                        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, drawable});
                        final int imageTop = headerContainer.getHeight() - DisplayUtil.getScreenWidth(hostContext) * 260 / 720;
                        layerDrawable.setLayerInset(1, 0, 0, 0, imageTop);
                        headerContainer.setBackground(layerDrawable);
                    } else {
                        LogUtils.logError(HomeFragment.class.getSimpleName(), "createSpaceView #onGlobalLayout bmp is null");
                        headerContainer.setBackground(colorDrawable);
                    }
                    // The listener is removed after running, so the background is set once per
                    // header.
                    headerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            bannerController.setupDrawables();
        }

        // With a translucent status bar, the header content and the collapse layout move down by
        // the status bar height.
        if (StatusBarUtils.isTranslucent()) {
            bannerController.applyTopPadding();
            ((FrameLayout.LayoutParams) collapseLayout.getLayoutParams()).topMargin += StatusBarUtils.getStatusBarHeight(getActivity());
        }

    }

    @Override
    public BaseCardView createPresenter(Context context) {
        // onContentCreated casts getPresenter() to SearchHeaderView2, which matches the type
        // created here.
        return new SearchHeaderView2(context, requestManager);
    }

    @Override
    public void onContentCreated(View rootView, Bundle savedInstanceState) {
        initPresenter();
        headerPresenter = (SearchHeaderView2) getPresenter();
        headerPresenter.setDarkMode(showBanner);
        setupHeader(savedInstanceState);

        recyclerView = rootView.findViewById(R.id.recycler);
        // The adapter gets this fragment's SpecialViewModel, the same instance that
        // observeSpecials reads.
        homeAdapter = new HomeAdapter(hostContext, requestManager, getTrackInfo(), ViewModelProviders.of(this).get(SpecialViewModel.class));
        recyclerView.setLayoutManager(new LinearLayoutManager(hostContext));
        recyclerView.setLoadingListener(this);
        homeAdapter.setRecyclerView(recyclerView);
        homeAdapter.setItemListener(this);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        // With brand exposure preloaded, the PE refresh header is used unless it failed to set up.
        // Otherwise pull-down is disabled for a second, after which the check is repeated, a
        // header is set, the adapter is reattached and pull-down is enabled.
        if (BrandExposeUtils.preloadBrandExpose()) {
            HomeArrowPERefreshHeader refreshHeader = new HomeArrowPERefreshHeader(hostContext);
            if (!refreshHeader.initFailed) {
                recyclerView.setRefreshHeader(refreshHeader);
            } else {
                recyclerView.setRefreshHeader(new HomeArrowRefreshHeader(hostContext));
            }
            if (PortalConfigManager.getInstance().getConfig().getBrandExpose().isAutoDown()) {
                recyclerView.getRefreshHeader().onStart();
            }
        } else {
            recyclerView.setPullDownRefreshEnabled(false);
            refreshHeaderTask = new Runnable() {
                @Override
                public void run() {
                    if (BrandExposeUtils.preloadBrandExpose()) {
                        HomeArrowPERefreshHeader refreshHeader = new HomeArrowPERefreshHeader(hostContext);
                        if (!refreshHeader.initFailed) {
                            recyclerView.setRefreshHeader(refreshHeader);
                            if (PortalConfigManager.getInstance().getConfig().getBrandExpose().isAutoDown()) {
                                recyclerView.getRefreshHeader().onStart();
                            }
                        } else {
                            recyclerView.setRefreshHeader(new HomeArrowRefreshHeader(hostContext));
                        }
                    } else {
                        recyclerView.setRefreshHeader(new HomeArrowRefreshHeader(hostContext));
                    }
                    recyclerView.setAdapter(homeAdapter);
                    recyclerView.setPullDownRefreshEnabled(true);
                }
            };
            BaseApplication.postToMainHandlerDelayed(refreshHeaderTask, 1000L);

        }

        recyclerView.addHeaderView(headerContainer);
        recyclerView.setAdapter(homeAdapter);

        initScrollListeners();

        floatAdLayout = rootView.findViewById(R.id.float_ad_holder_layout);
        floatCloseButton = rootView.findViewById(R.id.close_img);
        floatAdImage = rootView.findViewById(R.id.ad_image);
        floatAdImage.setOnClickListener(this);
        floatCloseButton.setOnClickListener(this);
        showLoading();
    }

    /**
     * Parses a raw response into HomeData: the batch id found in the JSON goes into CommonParams,
     * which the AppDetails adapter applies to each app, and the data object is then filtered. Any
     * exception, or a null element, returns null.
     */
    public HomeData parseHomeData(String text) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(text);
            if (jsonElement != null) {
                CommonParams params = new CommonParams();
                InstallJsonUtils.applyBatchId(jsonElement, params);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(AppDetails.class, new AppDetailsCreator(params));
                HomeData home = gsonBuilder.create().fromJson(
                        jsonElement.getAsJsonObject().getAsJsonObject("data"), HomeData.class);
                HomeDataHelper.filterItemsWithBatch(home, true, true);
                return home;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onLoadMore() {
        // pageNumber advances only when a page is applied, so calls made before the response
        // arrives ask for the same page again.
        int page = pageNumber + 1;
        String cachedHomeUrl = PrefsStore.getStringOrNull(hostContext, "home_request_url_" + page);
        HttpManager manager = HttpClientProvider.getInstance().getManager();
        // A cached response stored for that page is replayed before the network is tried; being
        // offline without a cache ends paging.
        if (!TextUtils.isEmpty(cachedHomeUrl) && manager.hasCache(cachedHomeUrl)) {
            // Use the cached page if there is one.
            loadHomeUrl(cachedHomeUrl, page);
        } else if (NetworkUtils.isNetworkAvailable(hostContext)) {
            requestHomePage(false, page);
            StatisticsManager.getInstance().logEvent("10001", "133_{A}_{B}_0_0".replace("{A}", "" + 1).replace("{B}", "" + page));
        } else {
            recyclerView.setNoMoreData();
        }
    }

    /**
     * Binds the header tabs and the search presenter, tagging the tracking info with the page's
     * batch id; errors are printed and swallowed.
     */
    private void bindHeadAgility(List<HeadAgility> data, String batchId) {
        try {
            if (collapseLayout != null && data != null) {
                TrackInfo trackInfo = getTrackInfo();
                trackInfo.setBatchId(batchId);
                collapseLayout.setTabData(data, trackInfo);
                headerPresenter.setHeadAgilityList(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Applies a loaded home page to the list.
    void handleLoadResult(HomeData homeData, HomeDataRequest homeRequest) {
        // Runs on the main thread from HomeDataCallback; the request's page decides between
        // refreshing and appending.
        boolean refresh = (homeRequest.page == 1);
        if (null != homeData) {
            pageNumber = homeRequest.page;
            if (refresh) {// 首页缓存,每次刷新首页成功记录一次当前刷新次数
                // A refreshed first page is kept in ResultBus, where loadInitialHome and cache
                // failures read it back. A stored request cursor is advanced by one unless it is
                // unset (-1).
                ResultBus.put(1, homeData);
                int currentRequestCursor = PrefsStore.getInt(NineAppsApplication.getInstance(), "KEY_HIGH_FREQUENCY_CURRENT_REQUEST_CURSOR", -1);
                if (currentRequestCursor != -1) {
                    currentRequestCursor++;
                    PrefsStore.putInt(NineAppsApplication.getInstance(), "KEY_HIGH_FREQUENCY_CURRENT_REQUEST_CURSOR", currentRequestCursor);
                }
            }
            if (!homeData.isItemEmpty()) {
                // To append, the new items go after the current ones, ads are added from the old
                // size on, and the adapter is told of the inserted range, offset by the header
                // count. For example, 20 items, 2 headers and 10 new items give
                // notifyItemRangeInserted(22, 10) when no ads were added.
                if (null != this.homeData && !refresh) {
                    int itemCount = this.homeData.items.size();
                    this.homeData.items.addAll(homeData.items);
                    HomeAdKt.addBigcardAndCarouselAds(this.homeData.items, pageNumber, Math.max(0, itemCount));
                    if (itemCount <= 0) {
                        updateItems(this.homeData.items, this.homeData.batchId);
                    } else {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyItemRangeInserted(itemCount + recyclerView.getHeadersCount(), this.homeData.items.size() - itemCount);
                        }
                    }

                } else {
                    // Otherwise the page replaces the data. Only a first page also stores its URL
                    // and rebinds banners, tabs, items and content, so a later page that arrives
                    // with no current data is kept but not shown.
                    this.homeData = homeData;
                    HomeAdKt.addBigcardAndCarouselAds(this.homeData.items, pageNumber, 0);
                    if (refresh) {
                        PrefsStore.putStringInAppPrefs(hostContext, "home_request_url_", homeRequest.getUrl());
                        handleBanners(homeData.banner);
                        bindHeadAgility(homeData.headAgility, homeData.batchId);
                        updateItems(homeData.items, homeData.batchId);
                        showContent();
                    }
                }
            } else {
                // An empty page ends paging.
                recyclerView.setNoMoreData();
            }
        }

        // The refresh or load-more indicator is finished in every case, even when the page data
        // was null.
        if (refresh) {
            recyclerView.refreshComplete(true);
        } else {
            recyclerView.loadingComplete(true);
        }
    }

    private void updateItems(List<HomeDataItem> items, String batchId) {
        if (this.homeAdapter == null || items == null) {
            return;
        }
        this.homeAdapter.setItems(items, batchId);
    }

    private void requestHomePage(boolean checkCached, int pageIdx) {
        // The call is bound to this fragment through RequestCanceller; results come back through
        // onResponseSuccess or onResponseFailure.
        HomeDataRequest request = HomeDataRequest.create(this, pageIdx, checkCached, HomeDataHelper.getRequestType(pageIdx), requestMeta);
        Call task = request.send();
        RequestCanceller.from(this).bindCancel(task);
    }

    private void loadHomeUrl(String url, int page) {
        HomeDataRequest request = HomeDataRequest.create(this, page, false, HomeDataHelper.getRequestType(page), requestMeta);
        // FORCE_CACHE answers from the HTTP cache only, without going to the network.
        request.setCacheControl(CacheControl.FORCE_CACHE);
        request.setUrl(url);
        request.send();
    }

    @Override
    public void onStateChanged(int state, boolean y) {
        if (headerContainer != null && headerContainer.getLayoutParams() != null) {
            // The header's position gives the scroll offset. While the header sits below the top
            // and is still attached, the offset is reset to 0; otherwise its distance above the
            // top is used, so y = -120 gives 120.
            final int headerY = (int) Math.abs(headerContainer.getY());
            boolean headerMissing = recyclerView.findViewById(R.id.main_header) == null;
            if (headerContainer.getY() > 0 && !headerMissing) {
                recyclerView.setCurrentScrollY(0);
                if (scrollProgress != 0) {
                    updateHeaderOffset(0);
                }
            } else {
                updateHeaderOffset(headerY);
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull refresh asks for page 1 with checkCached true, and offline it ends the refresh at
        // once. The search hint rotates on every pull.
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            requestHomePage(true, 1);
            StatisticsManager.getInstance().logEvent("10001", "133_{A}_{B}_0_0".replace("{A}", "" + 0).replace("{B}", "" + 0));
        } else {
            recyclerView.refreshComplete(false);
        }
        headerPresenter.rotateSearchHint();
    }

    private void showTimingDialog(Object result) {
        // Only a TimingDialogConfig result on a live, non-finishing activity shows the dialog;
        // setting MainActivity.isActive then blocks any further scheduling.
        if (result == null || !(result instanceof TimingDialogConfig)) {
            return;
        }
        if (!SystemUtils.isActivityAlive(getActivity()) || getActivity().isFinishing()) {
            return;
        }
        MainActivity.isActive = true;
        TimingDialogConfig config = (TimingDialogConfig) result;
        TimingDialog timingDialog = new TimingDialog(getActivity(), config);
        // Touches outside do not dismiss the dialog, and the window below fills the width with no
        // decor padding.
        timingDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = timingDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        timingDialog.show();
    }

    private void handleHomeResponse(HomeData homeData, HomeDataRequest request) {
        // Filtering and ad placement run on the cached thread pool, off the main thread.
        ThreadPools.cachedThreadPool.submit(new HomeDataTask(this, request, homeData));
    }

    private void insertRecommendItem(RecommendAppData recommendApps, RecommendRequest homeRecommendRequest) {
        if (null == homeAdapter) {
            return;
        }
        // Results with fewer than four apps are dropped. The bean's adapter position is turned
        // into a data index in place, and the card goes right after it, replacing the next item
        // when that item has view type 16. Position 7 with 2 headers gives 5, so the card goes in
        // slot 6.
        if (recommendApps.recommendApps.size() < 4) {
            return;
        }
        HomeDownloadRecBean bean = homeRecommendRequest.getBean();
        HomeDataItem homeRecItem = new HomeDataItem(403);
        homeRecItem.homeDownloadRecWrapData = new HomeDownloadRecWrapData(recommendApps, bean, getTrackInfo());
        bean.mPosition = bean.mPosition - recyclerView.getHeadersCount();
        if (homeAdapter.getItemViewType(bean.mPosition + 1) == 16) {
            homeAdapter.updateItem(homeRecItem, bean.mPosition + 1);
        } else {
            homeAdapter.addItem(homeRecItem, bean.mPosition + 1);
        }
    }


    private void initPresenter() {

    }

    @Override
    public void onStateChanged(boolean userVisible) {
        // Redraws the list each time the fragment becomes visible to the user.
        if (userVisible && SystemUtils.isFragmentAlive(this)) {
            RecyclerView.Adapter adapter = homeAdapter;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * The status bar alpha follows the header's collapse progress.
     */
    private void setHeaderProgress(float progress) {
        if (((BaseActivity) getActivity()).getThemeConfig() != null) {
            ((BaseActivity) getActivity()).getThemeConfig().setStatusBarAlpha(progress);
        }
    }

    // Shows the stored home data, then requests the first page.
    @Override
    public void onResult(HomeData cached) {
        // Stored data is shown at once, then page 1 is requested from the network; the error
        // screen is shown instead only when there is neither stored data nor a network.
        if (cached != null) {
            homeData = cached;
            appList.clear();
            HomeAdKt.loadTopBannerAds(cached.banner);
            HomeAdKt.fillHomeItemAds(cached.items, appList);
            handleBanners(homeData.banner);
            bindHeadAgility(homeData.headAgility, homeData.batchId);
            updateItems(homeData.items, homeData.batchId);
            showContent();
        }

        if (cached == null && !NetworkUtils.isNetworkAvailable(hostContext)) {
            showNetError();
        } else {
            requestHomePage(false, 1);
        }

    }

    @Override
    public void onHomeRecommend(HomeDownloadRecBean bean) {
        // The bean travels with the request so that insertRecommendItem can place the result next
        // to its card.
        if (null != bean) {
            RecommendRequest homeRecommendRequest = RecommendRequest.create(bean.mAppDetails.getPackageName(),
                    12,
                    1,
                    this);
            homeRecommendRequest.setBean(bean);
            homeRecommendRequest.send();
        }
    }

}
