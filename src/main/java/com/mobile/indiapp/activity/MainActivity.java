/*
 * Hosts the app's five main tabs and a side drawer, and turns back presses, deep links and
 * EventBus events into tab switches, popups and notifications. initViews builds a TabFactory that
 * maps tab indices to fragment classes and hands it to a FragmentSwitcher, which swaps the visible
 * page. onTabSelected is the path by which tab changes reach that switcher; it keeps tabPosition
 * in step and logs the click. onCreate runs applyTheme before setContentView and registers for
 * EventBus events, which onDestroy unregisters. The status-bar callbacks and getTargetView let
 * helper classes drive the status-bar alpha and the add-task animation from whichever fragment is
 * current.
 */
package com.mobile.indiapp.activity;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.ad.popup2.AdPopupController;
import app.album.local.PublishStatusStore;
import app.core2.AppPrefKeys;
import app.core2.StartupTimer;
import app.core2.WorkerThread;
import app.storage.prefs.SystemInfo;
import download.intent.DownloadLinkHandler;
import app.fragment.BaseFragment;
import app.fragment.GamesFragment;
import app.fragment.HomeFragment;
import app.fragment.TabsFragment;
import app.fragment.ToolsFragment;
import app.fragment.UserCenterFragment;
import app.headsup.HeadsUpItem;
import app.headsup.HeadsUpManager;
import app.feed.gamepost.GamePostFragment;
import app.home.tabs.MainTabsFragment;
import app.scan.DownloadScanner;
import app.share.ShareHelper;
import app.stat2.StatisticsManager;
import story.manager.StoryResourceManager;
import app.task.RetryPolicy;
import app.task.TaskListener;
import app.update.MustHaveManager;
import app.update.StatusBarUtils;
import app.update.ThemeManager;
import app.util2.FirstLaunchHelper;
import app.util2.FragmentSwitcher;
import app.util2.LogUtils;
import app.util2.NetworkReporter;
import app.util2.PrefsStore;
import app.util2.ShortcutHelper;
import app.util2.AppStartupTasks;

import com.prinerel.activity.AddTaskAnimActivity;
import com.prinerel.model.event.ShowInstallTips;
import com.prinerel.util.InstallTipsHelper;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.widget.MainTabLayout;

import app.util2.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AddTaskAnimActivity implements MainTabLayout.OnTabSelectedListener, StatusBarUtils.StatusBarCallback {
    public static boolean isActive = false;

    /**
     * Swaps tab fragments; its current fragment decides how back presses, tab reselection and the
     * add-task target behave.
     */
    public FragmentSwitcher pagerAdapter;
    public MainTabLayout tabLayout;
    public DrawerLayout drawerLayout;
    public FrameLayout contentContainer;
    public TabFactory tabFactory;
    /**
     * Index of the tab on screen, 0 to 4 as defined in TabFactory; it is saved under
     * "tab_position" so a recreated activity reopens the same tab.
     */
    public int tabPosition = TabFactory.TAB_HOME;
    public StatusBarUtils statusBarHelper;
    /**
     * Heads-up notification id, incremented after each use so every fast-download notice is queued
     * under a new id.
     */
    public int notifyId = 1;
    /**
     * The user-icon event sets this just before it opens the drawer, so the drawer listener skips
     * its statistics event for that open; every open clears it.
     */
    public boolean userIconClicked = false;
    /**
     * Exit popup controller; its dismiss listener calls handleBackExit, so closing the popup
     * counts as a back press toward exit.
     */
    public AdPopupController exitHandler = null;
    /**
     * elapsedRealtime of the last back press that showed the exit toast; 0 until then.
     */
    public long lastBackPressTime = 0;
    /**
     * Becomes true once a ShowInstallTips event arrives; after that, onResume shows the tips again
     * whenever the fun tab is not selected.
     */
    public boolean installTipsShown = false;

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the back press before any fragment or exit logic runs.
        if (drawerLayout.isDrawerOpen(contentContainer)) {
            drawerLayout.closeDrawer(contentContainer);
            return;
        }

        // Only the home page leads toward exiting. First the controller may show an exit popup,
        // and only if it shows none are popups dismissed and the double-press check run; other
        // pages use the default behaviour.
        if (pagerAdapter.getCurrentFragment() instanceof HomeFragment) {
            if (exitHandler.showExitPopup()) {
                return;
            }
            exitHandler.dismissAll();
            DownloadLinkHandler.getInstance().setDelayShow(false);
            handleBackExit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Exits only on a second press within 2000 ms. Example: a press at 10000 ms stores that time
     * and toasts; a press at 11500 ms is 1500 ms later and finishes the activity, while one at
     * 12500 ms is 2500 ms later, so it stores the new time and toasts again.
     */
    public final void handleBackExit() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastBackPressTime < 2000) {
            // quit.
            finish();
        } else {
            lastBackPressTime = SystemClock.elapsedRealtime();
            ToastUtils.show(this, "Press again to exit");
        }
    }

    /**
     * Marks the fun tab with a red point until it has been opened once; onTabSelected sets the
     * opened flag and refreshes the point.
     */
    public final void showPromotionIfNeeded() {
        if (!PrefsStore.isFunTabOpened()) {
            tabLayout.updateRedPoint(TabFactory.TAB_FUN, 0);
        }
    }

    public final void showWelcomePage() {
        // The key includes the app version, so the first-launch work below runs once per installed
        // version.
        String guideKey = "key_not_show_guide_3" + SystemInfo.getAppVersion(NineAppsApplication.getContext());
        boolean guideShown = PrefsStore.getFlag(this, guideKey);
        // The flag is written before the check, so after the first call every later call returns
        // at once.
        PrefsStore.putBoolean(this, guideKey, true);
        if (guideShown) {
            return;
        }
        FirstLaunchHelper.onFirstLaunch();
        NetworkReporter.reportNetworkStat("0");
        // The heavier first-launch work (shortcut, channel scan from the APK, start event, startup
        // tasks) runs on the worker thread, not the UI thread.
        WorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                LogUtils.logWithTag(AppPrefKeys.skinTag, "============ 应用欢迎页获取配置 ==============");
                ShortcutHelper.createShortcut(NineAppsApplication.getContext(), getResources()
                        .getString(R.string.app_name), R.drawable.logo, WelcomePageActivity.class);
                DownloadScanner.getInstance()
                        .scanChannelFromApk(
                                NineAppsApplication.getContext());
                StatisticsManager.getInstance().logEventWithExtra("20000", "", "");
                AppStartupTasks.runStartupTasks();
            }
        });
        // Recorded on the calling thread right after the background work is posted, not after that
        // work finishes.
        StartupTimer.record(this);
    }


    /**
     * setTheme has to come before setContentView inflates any views, which is why onCreate calls
     * this first.
     */
    public final void applyTheme() {
        int theme = ThemeManager.getThemeRes(this);
        setTheme(theme);
        ThemeManager.apply();
    }

    public final void initStatusBar() {
        // When unsupported, statusBarHelper stays null and the alpha callbacks below do nothing.
        if (StatusBarUtils.isSupported()) {
            statusBarHelper = new StatusBarUtils(this);
            statusBarHelper.init(this, true);
            statusBarHelper.setListener(true, this);
            statusBarHelper.setStatusBarColor(getResources().getColor(R.color.theme_color_1));
            // The status bar starts fully transparent; setStatusBarAlpha and resetStatusBarAlpha
            // change it later.
            statusBarHelper.setAlpha(0.f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        setContentView(R.layout.activity_main);
        initStatusBar();
        isActive = false;
        // Registered here and unregistered in onDestroy; the @Subscribe methods below receive
        // events only in between.
        EventBus.getDefault().register(this);
        exitHandler = new AdPopupController(this);
        exitHandler.setDismissListener(this::handleBackExit);

        initViews(savedInstanceState);

        // The share-folder scan and the publish-status sync are put off by 4000 ms on the worker
        // thread.
        WorkerThread.postTaskDelayed(() -> {
            ShareHelper.scanDefaultShareDirs(getApplicationContext());
            PublishStatusStore.getInstance().syncIfNeeded(getApplicationContext());
        }, 4_000);

        showPromotionIfNeeded();

        // Passes false; the MustHave deep link in handleIntent passes true.
        refreshDataDelayed(false);
    }

    /**
     * Waits 1000 ms on the decor view's message queue before loading, then passes the flag
     * straight to MustHaveManager.load.
     */
    public final void refreshDataDelayed(boolean delay) {
        getWindow().getDecorView().postDelayed(() -> MustHaveManager.getInstance().load(delay), 1000);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        isActive = false;
        // If the story refresh flag was left set, resets the story manager's refresh status and
        // clears the flag.
        if (PrefsStore.getBoolean(NineAppsApplication.getContext(), StoryResourceManager.refreshStatusKey, false)) {
            StoryResourceManager.resetRefreshStatus();
            PrefsStore.putBoolean(NineAppsApplication.getContext(), StoryResourceManager.refreshStatusKey, false);
        }
        tabLayout.dismissNavigationPrompt();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the install tips again on each resume once they have appeared, except while the
        // fun tab is showing, which matches the bubble rule at the end of onTabSelected.
        if (installTipsShown && tabPosition != TabFactory.TAB_FUN) {
            InstallTipsHelper.INSTANCE.showInstallTips(findViewById(R.id.root_view), null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the tab index that initViews reads back on recreation.
        if (outState != null) {
            outState.putInt("tab_position", tabPosition);
        }
    }


    /**
     * Runs on the main thread and is ignored once the activity is finishing or destroyed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowInstallTips(ShowInstallTips beam) {
        if (isFinishing()) {
            return;
        }

        // isDestroyed() is only available from SDK 17 on.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        }
        installTipsShown = true;
        InstallTipsHelper.INSTANCE.showInstallTips(findViewById(R.id.root_view), null);
    }

    @Subscribe
    public void onFastDownloadEvent(TaskListener event) {
        showFastDownloadNotification();
    }

    /**
     * The user-icon event opens the drawer; the flag keeps the drawer listener from logging this
     * open.
     */
    @Subscribe
    public void onUserIconClickEvent(RetryPolicy retry) {
        userIconClicked = true;
        drawerLayout.openDrawer(contentContainer);
    }

    /**
     * Builds a heads-up item with an inline progress bar and animates it from 0 to 25 over 2000
     * ms, then from 25 to 100 over 500 ms, 2500 ms in all.
     */
    public final void showFastDownloadNotification() {
        // Request code 11 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notice;
        // tapping it opens MainActivity.
        PendingIntent FR = PendingIntent.getActivity(this, 11,
                new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        final HeadsUpManager headsUpMgr = HeadsUpManager.getInstance(getApplication());
        View contentView = getLayoutInflater().inflate(R.layout.layout_headsup, null);
        final ProgressBar progressBar = contentView.findViewById(R.id.pb_horizontal);
        TextView text = contentView.findViewById(R.id.content_msg);
        text.setText(Html.fromHtml(getResources().getString(R.string.fastdownload_speed_text)));

        HeadsUpItem.HeadsUpBuilder hb = new HeadsUpItem.HeadsUpBuilder(this);
        hb.setIcon(R.drawable.ic_heads_up);
        hb.setFullScreenIntent(FR);
        HeadsUpItem huItem = hb.buildHeadsUp();

        // If the builder returns null, nothing is queued and no animation starts.
        if (huItem != null) {
            huItem.setContentView(contentView);
            headsUpMgr.enqueueWithId(notifyId++, huItem);

            ValueAnimator anim1 = ValueAnimator.ofInt(0, 25);
            anim1.setDuration(2000);
            anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressBar.setProgress((Integer) animation.getAnimatedValue());
                }
            });

            ValueAnimator anim2 = ValueAnimator.ofInt(25, 100);
            anim2.setDuration(500);
            anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressBar.setProgress((Integer) animation.getAnimatedValue());
                }
            });

            AnimatorSet set = new AnimatorSet();
            // anim2 starts only after anim1 ends, so the bar climbs slowly to 25 and then fills
            // quickly.
            set.play(anim2).after(anim1);
            // Set on the AnimatorSet, the interpolator applies to both child animators.
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.start();
        }
    }

    public final void initViews(Bundle savedInstanceState) {
        drawerLayout = findViewById(R.id.drawer_layout);
        // Opens by swipe log a statistics event; opens from the user-icon event do not, and every
        // open clears the flag.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                LogUtils.log("onDrawerOpened");
                if (!userIconClicked) {
                    StatisticsManager.getInstance().logEvent("10001", "178_3_1_0_1");
                }
                userIconClicked = false;
            }
        });
        tabLayout = findViewById(R.id.tabLayout);
        // fragment_container holds UserCenterFragment and is also the drawer panel that
        // onBackPressed closes and onUserIconClickEvent opens.
        contentContainer = findViewById(R.id.fragment_container);
        tabLayout.setOnTabSelectedListener(this);

        tabFactory = new TabFactory();
        pagerAdapter = new FragmentSwitcher(
                getSupportFragmentManager(), tabFactory);

        // On recreation, the saved index picks the fragment class to restore and the tab to
        // reselect, and getInt returns 0 (home) if the key is absent. A fresh start adds the
        // drawer's UserCenterFragment and selects home.
        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt("tab_position");
            pagerAdapter.restoreFragment(
                    tabFactory.getFragmentClassName(tabPosition));
            tabLayout.selectTabNotify(tabPosition, false);
        } else {
            pagerAdapter.addFragment(R.id.fragment_container, new UserCenterFragment());
            tabLayout.setCurrentItem(TabFactory.TAB_HOME);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // A desktop shortcut whose downloaded file is gone comes here with the app's name.
        if (intent != null && intent.getBooleanExtra("isShowToast", false)) {
            ToastUtils.show(this, getString(R.string.shortcut_apk_gone, intent.getStringExtra("appName")));
        }
        // An intent carrying only the toast extras stops here. Hosts are matched
        // case-insensitively: download goes to the scanner, Home runs the first-launch check and
        // selects home, and MustHave reloads data; any other host picks a tab from the last path
        // segment.
        if (intent == null || intent.getData() == null) return;
        Uri uri = intent.getData();
        String host = uri.getHost();

        if ("download".equalsIgnoreCase(host)) {
            DownloadScanner.getInstance().handleDeepLink(uri);
            return;
        }
        if ("Home".equalsIgnoreCase(host)) {
            showWelcomePage();
            DownloadLinkHandler.getInstance().handleIntent(intent);
            tabLayout.selectTab(TabFactory.TAB_HOME, intent);
            return;
        }
        if ("MustHave".equalsIgnoreCase(host)) {
            refreshDataDelayed(true);
            return;
        }

        // Example: a path ending in "games" selects tab 1 through tabIndexFromName, an unknown
        // name selects home, and an empty or missing segment changes nothing.
        String subPage = uri.getLastPathSegment();

        if (!TextUtils.isEmpty(subPage)) {
            int selectTab = tabIndexFromName(subPage);
            tabLayout.selectTab(selectTab, intent);
        }
    }

    /**
     * Called only when onTabSelected actually switches tabs, not on reselect; each tab logs its
     * own event id.
     */
    public final void trackTabClick(int position) {
        if (position == TabFactory.TAB_HOME) {
            StatisticsManager.getInstance().logEvent("10001", "6_0_0_0_0");
        } else if (position == TabFactory.TAB_GAMES) {
            StatisticsManager.getInstance().logEvent("10001", "6_3_0_0_");
        } else if (position == TabFactory.TAB_APPS) {
            StatisticsManager.getInstance().logEvent("10001", "6_2_0_0_");
        } else if (position == TabFactory.TAB_FUN) {
            StatisticsManager.getInstance().logEvent("10001", "group_show");
        } else if (position == TabFactory.TAB_TOOLS) {
            StatisticsManager.getInstance().logEvent("10001", "7_7_0_0_0");
        }
    }

    /**
     * Matches tab names to indices without regard to case; any other name, including null, maps to
     * TAB_HOME.
     */
    public int tabIndexFromName(String tabName) {
        int tabPosition = TabFactory.TAB_HOME;
        if ("HOME".equalsIgnoreCase(tabName)) {
            tabPosition = TabFactory.TAB_HOME;
        } else if ("GAMES".equalsIgnoreCase(tabName)) {
            tabPosition = TabFactory.TAB_GAMES;
        } else if ("APPS".equalsIgnoreCase(tabName)) {
            tabPosition = TabFactory.TAB_APPS;
        } else if ("FUN".equalsIgnoreCase(tabName)) {
            tabPosition = TabFactory.TAB_FUN;
        } else if ("TOOLS".equalsIgnoreCase(tabName)) {
            tabPosition = TabFactory.TAB_TOOLS;
        }
        return tabPosition;
    }

    @Override
    public void onTabSelected(int position, Intent intent) {
        // Tab events can arrive while the activity is finishing or destroyed; both cases return
        // before any fragment is touched.
        if (isFinishing()) {
            return;
        }

        // 确认Activity是否存活
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        }

        Fragment cur = pagerAdapter.getCurrentFragment();
        // Reselecting the visible tab does not switch: home and game-post pages scroll to the top,
        // and the fun tab page gets the intent through onNewIntent, but only when there is one.
        if (position == tabPosition && cur != null) {
            if (cur instanceof HomeFragment) {
                ((HomeFragment) pagerAdapter.getCurrentFragment())
                        .scrollToTop();
            } else if (cur instanceof GamePostFragment) {
                ((GamePostFragment) pagerAdapter.getCurrentFragment())
                        .scrollToTop();
            } else if (cur instanceof MainTabsFragment) {
                if (intent != null) {
                    MainTabsFragment tab = (MainTabsFragment) cur;
                    tab.onNewIntent(intent);
                }
            }
        } else {
            String name = tabFactory.getFragmentClassName(position);

            // switchFragment always receives an Intent, an empty one when the caller passed none.
            Intent viewIntent = (intent == null) ? new Intent() : intent;
            pagerAdapter.switchFragment(name, viewIntent);
            tabPosition = position;

            trackTabClick(position);

            // Opening the fun tab records it as opened and refreshes the red point that
            // showPromotionIfNeeded set.
            if (MainTabsFragment.class.getName().equalsIgnoreCase(name)) {
                PrefsStore.setFunTabOpened();
                tabLayout.refreshRedPoint(TabFactory.TAB_FUN);
            }
        }

        // Runs on both reselect and switch; the install-tips bubble is hidden only on the fun tab.
        InstallTipsHelper.INSTANCE.setBubbleVisible(findViewById(android.R.id.content), tabPosition != TabFactory.TAB_FUN);
    }

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Maps tab indices to fragment classes for FragmentSwitcher; each TAB_ constant is the
     * position of its class in fragmentClasses.
     */
    public static class TabFactory implements FragmentSwitcher.FragmentProvider {
        public static final int TAB_HOME = 0;
        public static final int TAB_GAMES = 1;
        public static final int TAB_APPS = 2;
        public static final int TAB_FUN = 3;
        public static final int TAB_TOOLS = 4;

        public Class[] fragmentClasses = {HomeFragment.class,
                GamesFragment.class,
                TabsFragment.class,
                MainTabsFragment.class,
                ToolsFragment.class
        };

        @Override
        public Class[] getFragmentClasses() {
            return fragmentClasses;
        }

        /**
         * Builds a page by reflection from its class name, which needs a public no-argument
         * constructor; any failure is printed and null is returned.
         */
        @Override
        public BaseFragment createPage(String className) {
            try {
                Class clazz = Class.forName(className);
                return (BaseFragment) clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Indices outside 0 to 4 throw ArrayIndexOutOfBoundsException.
         */
        public String getFragmentClassName(int index) {
            return fragmentClasses[index].getName();
        }
    }

    /**
     * Both alpha callbacks do nothing when the status-bar helper was never created.
     */
    @Override
    public void setStatusBarAlpha(float alpha) {
        if (statusBarHelper != null) {
            statusBarHelper.setAlpha(alpha);
        }
    }

    @Override
    public void resetStatusBarAlpha() {
        if (statusBarHelper != null) {
            statusBarHelper.setAlpha(1.0f);
        }
    }

    @Override
    public StatusBarUtils.StatusBarCallback getThemeConfig() {
        return this;
    }

    /**
     * Target of the add-task animation: the add_task_target view inside the current fragment, or
     * null when there is no fragment or its view is not created yet.
     */
    @Override
    public View getTargetView() {
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment == null) return null;

        View rootView = fragment.getView();
        if (rootView == null) return null;

        return rootView.findViewById(R.id.add_task_target);
    }
}
