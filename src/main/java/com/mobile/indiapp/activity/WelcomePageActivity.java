/*
 * Runs the splash screen. onCreate hides the system bars and then takes one of two paths. In limit
 * mode it shows a layout that is dismissed only by tapping four hotspots in a set order. Otherwise
 * it reads the first-launch flag, polls a splash message, preloads an interstitial ad, starts
 * background startup work and, after one second, posts launchRunnable, which stores the intent and
 * calls proceedAfterSplash. From there either a MessageFragment replaces the content, or, after a
 * remote wait time, MainActivity opens and the interstitial is shown. resumed and
 * pendingInterstitial hold that last step back until the activity is in the foreground.
 */
package com.mobile.indiapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gamefun.apk2v.R;

import app.animation2.WelcomeMessageHelper;
import app.core2.ActivityTracker;
import app.core2.AppPrefKeys;
import app.core2.StartupTimer;
import app.core2.WorkerThread;
import app.fragment.MessageFragment;
import app.message.helper.MessageHelper;
import app.message.manager.SplashMessageManager;
import app.scan.DownloadScanner;
import app.sdk.setup.RemoteConfig;
import app.stat.report.InstallStatReporter;
import app.stat2.NotifyStatHelper;
import app.stat2.StatisticsManager;
import app.storage.prefs.SystemInfo;
import app.update.CounterUtils;
import app.util2.AppStartupTasks;
import app.util2.ConfigSyncHelper;
import app.util2.LocaleHelper;
import app.util2.LogUtils;
import app.util2.NetworkReporter;
import app.util2.PrefsStore;
import app.util2.ShortcutHelper;
import app.util2.SystemUtils;

import com.gyf.immersionbar.ImmersionBar;

import com.gyf.immersionbar.BarHide;
import com.ixnobex.feature.ad.mediator.interstitial.impl.api.InterstitialActivity;
import com.ixnobex.feature.ad.mediator.publish.RequestParams;
import com.ixnobex.feature.ad.remote.config.publish.AdInterstitialController;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.utils.LimitModeManager;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 欢迎页面
 */
public class WelcomePageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown only in limit mode; it covers the splash and is hidden once the tap sequence succeeds.
     */
    public RelativeLayout limitLayout;

    public View firstTapView;
    public View secondTapView;
    public View thirdTapView;
    public View fourthTapView;

    /**
     * tapViews holds the expected tap order: first to fourth hotspot, then fourth back to first.
     * tapQueue holds the taps still due in the current attempt and is consumed from its head in
     * onClick.
     */
    public LinkedList<View> tapViews = new LinkedList<>();
    public LinkedList<View> tapQueue = new LinkedList<>();
    /**
     * Set when an attempt opens on the first hotspot; the closing tap on that hotspot must come
     * within ten seconds of it.
     */
    public Long lastTapTime = 0L;
    /**
     * Cleared when a middle hotspot is tapped out of turn; the next tap on the first hotspot then
     * restarts the attempt instead of finishing it.
     */
    public Boolean tapSequenceValid = true;


    public TextView statusText;
    public MessageModel messageModel;
    public boolean isFirstLaunch = false;

    /**
     * resumed is true between onResume and onPause. pendingInterstitial records that the splash
     * wait ran out while the activity was paused, so onResume can run the ad path then.
     */
    public boolean resumed = false;
    public boolean pendingInterstitial = false;
    /**
     * Called from launchRunnable; keeps the launch intent for later use by showMessageFragment and
     * goToMain.
     */
    public static Intent storeIntent(WelcomePageActivity activity, Intent intent) {
        activity.launchIntent = intent;
        return intent;
    }

    public static void continueLaunch(WelcomePageActivity activity) {
        activity.proceedAfterSplash();
    }

    /**
     * Starts loading the welcome interstitial early so it may be ready when showInterstitial
     * checks isLoadSucceed after the splash wait.
     */
    public final void preloadInterstitial() {
        // Skip when a splash message will be shown instead
        if (messageModel != null && MessageHelper.getSplashType(messageModel) > 1) {
            return;
        }
        try {
            String mainAdId = "9Apps_welcome_inters_ads";
            // A load is requested only when the ad controller reports its preconditions are met,
            // and the ad-choices switch is sent as 0.
            if (AdInterstitialController.isSatisfyPrepare(mainAdId)) {
                AdInterstitialController.prepareWithParams(mainAdId, new RequestParams.Builder()
                        .addRequestMap("key_ad_choices_switch", "0")
                        .build());
            }
        } catch (Throwable e) {
            // Any Throwable from the ad library is logged here, so an ad failure does not stop
            // onCreate.
            LogUtils.logInfo("WelcomePageActivity", e);
        }
    }

    /**
     * Posted one second after initViews. It returns at once if the activity is no longer alive,
     * and onDestroy also removes it from the main handler.
     */
    public Runnable launchRunnable = () -> {
        if (!SystemUtils.isActivityAlive(WelcomePageActivity.this)) {
            return;
        }
        WelcomePageActivity.storeIntent(WelcomePageActivity.this, getIntent());
        WelcomePageActivity.continueLaunch(WelcomePageActivity.this);
    };

    public Intent launchIntent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the system bars
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.hideBar(BarHide.FLAG_HIDE_BAR);
        statusBar.init();

        setContentView(R.layout.activity_wecoming_page);

        // Counts every creation of the welcome page, limit mode included.
        CounterUtils.incrementCount(AppPrefKeys.keyShowWelcome);

        limitLayout = findViewById(R.id.limitLayout);

        firstTapView = findViewById(R.id.first_tap_hotspot);
        secondTapView = findViewById(R.id.second_tap_hotspot);
        thirdTapView = findViewById(R.id.third_tap_hotspot);
        fourthTapView = findViewById(R.id.fourth_tap_hotspot);

        // Stays false if the limit-mode check throws, so an error there falls back to the normal
        // launch.
        boolean isLimitRegion = false;
        try {
            if (LimitModeManager.instance.isLimitMode()) {
                // Eight entries in all. Example: the working order is hotspots 1, 2, 3, 4, 4, 3,
                // 2, 1, with the final tap within ten seconds of the first.
                tapViews.add(firstTapView);
                tapViews.add(secondTapView);
                tapViews.add(thirdTapView);
                tapViews.add(fourthTapView);

                tapViews.add(fourthTapView);
                tapViews.add(thirdTapView);
                tapViews.add(secondTapView);
                tapViews.add(firstTapView);
                for (View tapView : tapViews) {
                    tapView.setOnClickListener(this);
                }

                // The normal launch below is skipped in limit mode, so launchRunnable is never
                // posted and the screen stays until the sequence succeeds.
                limitLayout.setVisibility(View.VISIBLE);
                isLimitRegion = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isLimitRegion) {
            LocaleHelper.initLocale();

            // The key includes the version name, so the flag is kept separately for each app
            // version.
            String keyNotShowGuide = "key_not_show_guide_3" + SystemInfo.getVersionName(NineAppsApplication.getContext());
            isFirstLaunch = PrefsStore.getBooleanFromAppPrefs(this, keyNotShowGuide, true);
            PrefsStore.putBooleanInAppPrefs(this, keyNotShowGuide, true);

            // The polled message decides the rest of the flow: a splash type above 1 skips the ad
            // preload and later shows MessageFragment.
            messageModel = SplashMessageManager.getInstance().pollNextMessage();
            preloadInterstitial();

            initViews();
            // setupAfterLaunch only posts its work to the worker thread, so the reports below run
            // on this thread straight away, well before the one-second launchRunnable.
            setupAfterLaunch();
            reportStartDuration();
            checkSilentInstall();
        }
    }

    public final void initViews() {
        // A stored welcome_page_title overrides the default title from WelcomeMessageHelper.
        String title = PrefsStore.getStringOrNull(NineAppsApplication.getContext(), "welcome_page_title");
        if (TextUtils.isEmpty(title)) {
            title = WelcomeMessageHelper.getInstance().getDefaultWelcomeTitle();
        }
        TextView welcomePageTitle = findViewById(androidx.lifecycle.extensions.R.id.title);
        welcomePageTitle.setText(title);
        TextView welcomePageData = findViewById(R.id.welcome_page_data);
        welcomePageData.setText(WelcomeMessageHelper.getInstance().getCurrentDate());
        statusText = findViewById(R.id.status_text);
        statusText.setVisibility(View.GONE);

        // Starts the one-second splash delay; on the ad path, proceedAfterSplash adds a further
        // remote-configured wait.
        BaseApplication.postToMainHandlerDelayed(launchRunnable, 1000);
    }

    /**
     * Restarts the attempt as if the first hotspot had just been tapped: it refills the queue,
     * drops its head (the first hotspot), restarts the timer and marks the attempt valid.
     */
    public final void resetTapQueue() {
        tapQueue.clear();
        tapQueue.addAll(tapViews);
        lastTapTime = System.currentTimeMillis();
        tapQueue.poll();
        tapSequenceValid = true;
    }

    @Override
    public void onClick(View v) {
        try {
            // An empty queue means a new attempt, so the first tap of any attempt starts from the
            // full sequence.
            if (tapQueue != null && tapQueue.isEmpty()) {
                tapQueue.addAll(tapViews);
            }
            // currentCell is the hotspot expected for this tap; polling consumes it whether or not
            // the tap matches.
            View currentCell = tapQueue.poll();

            // Only taps on the first hotspot can finish or restart an attempt; taps on the others
            // can only mark it invalid.
            if (v == firstTapView) {
                if (currentCell == v) {
                    // A wrong tap earlier in this attempt makes this tap the opening tap of a
                    // fresh attempt.
                    if(!tapSequenceValid){
                        resetTapQueue();
                        return;
                    }

                    // Items left in the queue mean this is the opening tap, which starts the
                    // ten-second window; an empty queue means this is the closing tap.
                    if (tapQueue != null && tapQueue.size() > 0) {
                        lastTapTime = System.currentTimeMillis();
                    } else {
                        long tapInterval = System.currentTimeMillis() - lastTapTime;
                        // Example: opening tap at 0 s and closing tap at 8 s gives 8000 ms, which
                        // is under 10000, so limit_region is turned off in pref_debug and
                        // MainActivity opens. At 12 s nothing happens, and the next tap starts a
                        // new attempt.
                        if (tapInterval < 10 * 1000) {
                            PrefsStore.putBooleanInNamedPrefs("pref_debug", "limit_region", false);
                            PrefsStore.putLongInPrefs(NineAppsApplication.getContext(), "pref_debug", "limit_region_time", System.currentTimeMillis());
                            limitLayout.setVisibility(View.GONE);
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    // Tapping the first hotspot out of turn restarts the attempt and counts this
                    // tap as its opening tap.
                    resetTapQueue();
                }
            } else {
                if (currentCell != v) {
                    // A wrong middle tap does not reset the queue straight away; the attempt runs
                    // on until the first hotspot is tapped, and then it restarts.
                    tapSequenceValid = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a still-pending one-second callback from running after the activity is gone.
        BaseApplication.removeFromMainHandler(launchRunnable);
        if (tapViews != null) {
            tapViews.clear();
        }
        if (tapQueue != null) {
            tapQueue.clear();
        }
    }

    @Override
    public void onBackPressed() {
        // Disable back during splash
    }

    /**
     * Splash types above 1 show MessageFragment and no ad. Otherwise, after RemoteConfig's splash
     * wait, the ad path runs at once if the activity is resumed, or is deferred to onResume.
     */
    public final void proceedAfterSplash() {
        if (messageModel != null && MessageHelper.getSplashType(messageModel) > 1) {
            showMessageFragment();
        } else {
            BaseApplication.postToMainHandlerDelayed(() -> {
                if (!resumed) {
                    pendingInterstitial = true;
                    return;
                }
                showInterstitial();
            }, RemoteConfig.getSplashWaitTime());
        }
    }

    /**
     * Relies on launchIntent having been stored by launchRunnable. The message model reaches the
     * fragment as an extra keyed by MessageModel's class name.
     */
    public final void showMessageFragment() {
        MessageFragment messageFragment = MessageFragment.newInstance();
        launchIntent.putExtra(MessageModel.class.getName(), messageModel);
        replaceFragmentAllowingStateLoss(android.R.id.content, messageFragment, launchIntent);
        StartupTimer.reportStartup(WelcomePageActivity.this);

        // {type} is replaced with the message's splashType extra, or with an empty string when the
        // message has none. Example: splashType "3" gives 109_5_3_0_0.
        NotifyStatHelper.logNotifyStatWithParam("10010",
                "109_5_{type}_0_0".replace("{type}", TextUtils.isEmpty(messageModel.getExtraValue("splashType"))
                        ? "" : messageModel.getExtraValue("splashType")), messageModel, null);
    }

    public final void showInterstitial() {
        // goToMain runs first, so the main screen starts whether or not an ad has loaded.
        goToMain();
        try {
            if (AdInterstitialController.isLoadSucceed("9Apps_welcome_inters_ads", true)) {
                // The interstitial is closed either by the ad's own callback or by the delayed
                // task, which fires after the remote welcome skip count in seconds (a count of 5
                // gives 5000 ms).
                AdInterstitialController.showAd("9Apps_welcome_inters_ads",
                        this, false, () -> {
                            ActivityTracker.getInstance().finishActivitiesOf(InterstitialActivity.class);
                            return null;
                        });
                BaseApplication.postToMainHandlerDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityTracker.getInstance().finishActivitiesOf(InterstitialActivity.class);
                    }
                }, RemoteConfig.getWelcomeSkipCount() * 1000);
            }
        } catch (Exception e) {
            LogUtils.logInfo("WelcomePageActivity", e);
        }
    }

    public final void goToMain() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        // Whatever extras started the splash screen are copied on to MainActivity.
        if (launchIntent != null && launchIntent.getExtras() != null) {
            mainIntent.putExtras(launchIntent.getExtras());
        }
        startActivity(mainIntent);
        finish();
        // The ad path always reports type 1 in the step code.
        NotifyStatHelper.logNotifyStatWithParam("10010",
                "109_5_{type}_0_0".replace("{type}", "1"), messageModel, null);
    }


    public final void reportStartDuration() {
        // Measures time from application launch to this point. A 2500 ms start is logged as
        // "2500", and anything over 30 seconds is dropped.
        long startDuration = System.currentTimeMillis() - NineAppsApplication.getLaunchTime();
        long pref = 30 * 1000;
        if (startDuration > pref) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("duration", String.valueOf(startDuration));
        StatisticsManager.getInstance().logEvent("app_start", null, null, hashMap);
    }



    /**
     * 检查是否有静默安装以及是否安装成功
     */
    public final void checkSilentInstall() {
        // A pending silent install counts as a success when the stored last version code is below
        // the running one. A missing stored code reads as 0 and also counts. The flag is then
        // cleared so the success is reported only once.
        boolean slientInstallStart = PrefsStore.getBooleanFromAppPrefs(NineAppsApplication.getContext(), "key_silent_install_start", false);
        if (slientInstallStart) {
            int cVersionCode = NineAppsApplication.getVersionCode();
            int oVersionCode = PrefsStore.getInt(NineAppsApplication.getContext(), "key_last_version_code", 0);
            if (oVersionCode < cVersionCode) {
                InstallStatReporter.reportSelfInstallSuccess();
                PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getContext(), "key_silent_install_start", false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // If the splash wait ran out while the activity was paused, the ad path runs once it is
        // back in the foreground.
        if (pendingInterstitial) {
            showInterstitial();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // The animations callers pass are ignored; a fade in and fade out are always used.
        super.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    public final void setupAfterLaunch() {
        // All of this runs on the worker thread. The block guarded by !isFirstLaunch adds
        // home-screen shortcuts, schedules a download scan and logs a first-use stat; the calls
        // after it run on every normal launch.
        WorkerThread.postTask(() -> {
            LogUtils.logVerbose(AppPrefKeys.skinTag, "============ 应用欢迎页获取配置 ==============");
            if (!isFirstLaunch) {
                ShortcutHelper.addShortcut(NineAppsApplication.getContext(), getResources().getString(R.string.app_name), R.drawable.shortcut_icon, WelcomePageActivity.class);

                LogUtils.logDebug("jdoe","run: "+ PrefsStore.getIntOrMinusOne(NineAppsApplication.getContext(), "screen_folder_switch"));
                // The screen-folder shortcut is added only when screen_folder_switch is 1; an
                // unset value reads as -1.
                if (PrefsStore.getIntOrMinusOne(NineAppsApplication.getContext(), "screen_folder_switch") == 1) {
                    // The shortcut intent pairs a custom action string with an explicit
                    // ScreenFolderActivity target.
                    Intent folderIntent = new Intent("com.mobile.indiapp.activity.SHORTCUT");
                    folderIntent.setClass(NineAppsApplication.getContext(), ScreenFolderActivity.class);
                    ShortcutHelper.addShortcutWithIntent(folderIntent, getResources().getString(R.string.screen_folder_name), NineAppsApplication.getContext(), R.drawable.ic_screen_folder);
                    StatisticsManager.getInstance().logStat("10010", "160_1_0_0_1");  //上报快捷方式创建成功
                }

                DownloadScanner.getInstance().scheduleScan(NineAppsApplication.getContext());

                StatisticsManager.getInstance().logStatWithParams("20000", "", "");
                PrefsStore.putLongInAppPrefs(NineAppsApplication.getContext(), "key_first_log_time", System.currentTimeMillis());
            }

            AppStartupTasks.runStartupTasks();
            DownloadScanner.getInstance().scanDownloads();
            ConfigSyncHelper.syncConfig();
            NetworkReporter.reportNetworkStat("0");
        });
    }
}
