/*
 * Starts app modules in three waves. run first does the immediate work in order: a one-time
 * migration, storing screen density, preparing the download, install-list, ignored-app and
 * installed-app components, configuring the message SDK and ad popups, and starting the local
 * socket server. It then queues two jobs on WorkerThread. The first runs three seconds later for
 * daemons, sessions, sync, screenshots, locker state and messages. The second runs three minutes
 * later and fetches app recommendations only when no cached ids are stored. The task is its own
 * callback for that request.
 */
package app.core2;

import android.app.Application;
import android.text.TextUtils;

import app.ad.popup.PopupAdManager;
import app.callback.ScreenshotObserver;
import app.download.manager.DownloadManager2;
import app.install.InstallListCache;
import app.install.InstalledAppsFilter;
import ipc.WorkerPreferences;
import app.locker.screen.LockerSwitch;
import app.message.api.MessageApi;
import app.message.listener.MessageListener;
import app.message.manager.NotifyMessageManager;
import app.net.BaseRequest;
import app.net.request.AppRecommendRequest;
import app.net.request.ConfigFetcher;
import app.net.request.IndonesiaTkdnRequest;
import app.net.request.StatHelper;
import app.socket.LocalSocketServer;
import app.alvalix.AlvaLixManager;
import app.stat2.StatisticsManager;
import app.sync.SyncSetup;
import app.update.InstalledPackageCache;
import app.update.WirelessGuard;
import app.update.data.IgnoredAppManager;
import app.util2.ConfigSwitches;
import app.util2.DaemonUtils;
import app.util2.DisplayUtil;
import app.util2.PrefsStore;

import lib.keys.CustomKeyStore;
import lib.session.SessionSetup;

import com.mobile.indiapp.UninstallSelf;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageParams;
import com.mobile.indiapp.message.bean.MessageWrapper;

import java.util.List;

/**
 * Initializes application modules and schedules delayed startup tasks
 */
public class BackgroundInitTask implements Runnable, BaseRequest.Callback<List<AppDetails>> {

    public Application application;

    public BackgroundInitTask(Application application) {
        this.application = application;
    }

    @Override
    public void run() {

        IndonesiaTkdnRequest.migrateIfNeeded();

        // If CustomKeyStore throws IllegalStateException, the density is simply not stored and the
        // rest of startup still runs.
        try {
            CustomKeyStore.getInstance().put("density", DisplayUtil.getDensity(application));
        } catch (IllegalStateException ignored) {
        }

        DownloadManager2.getInstance();

        InstallListCache.reportAndClear(NineAppsApplication.getContext());

        IgnoredAppManager.getInstance().loadIgnoredApps();

        InstalledAppsFilter.loadFilter();

        initMessageSdk();

        PopupAdManager.init();

        // the channel the store's web pages on this device reach the app through
        LocalSocketServer.startForApp(application);

        // The delay is in milliseconds, so this batch runs about 3 s later on the WorkerThread,
        // not on the caller's thread.
        WorkerThread.postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                WirelessGuard.getInstance();
                DaemonUtils.startDaemon(NineAppsApplication.getContext());

                UninstallSelf.startUninstallWatcher();

                SessionSetup.init();

                if (!ConfigSwitches.isSyncAdapterShut()) {
                    SyncSetup.initSync(application);
                }

                ScreenshotObserver.start(application);

                InstalledPackageCache.getInstance();

                LockerSwitch.refreshState(application);

                NotifyMessageManager.getInstance().findShowMessage();

                AlvaLixManager.getInstance().refresh();
            }

        }, 3000);

        WorkerThread.postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                // Only an empty or missing value under this key leads to a fetch; any stored ids
                // skip both the event and the request.
                String folderRAppIds = PrefsStore.getStringOrNull(NineAppsApplication.getContext(), "SCREEN_FOLDER_RECOMMEND_APPS_CACHE_KEYS");

                if (TextUtils.isEmpty(folderRAppIds)) {
                    // The {D} placeholder becomes 1 before sending, while onResponseSuccess sends
                    // the same event with 2, so attempts and successes share an event code but
                    // differ in the ending.
                    StatisticsManager.getInstance().reportEvent("10010", "160_5_1_0_{D}".replace("{D}", "1"));
                    // onResponseSuccess reports only when its extraDada is an AppRecommendRequest.
                    AppRecommendRequest recommendRequest = AppRecommendRequest.create(BackgroundInitTask.this, false);
                    recommendRequest.send();
                }
            }
        }, 180 * 1000);
    }

    /**
     * Pulling is on, with WorkerPreferences for storage, StatHelper for statistics and
     * ConfigFetcher for network access; the listener's onMessage body is empty, so messages
     * delivered to it cause no action here.
     */
    public final void initMessageSdk() {
        MessageParams params = new MessageParams.Builder()
                .pullOn(true)
                .preference(WorkerPreferences.getInstance())
                .statService(new StatHelper())
                .network(new ConfigFetcher())
                .wa(new MessageListener() {
                    @Override
                    public void onMessage(MessageWrapper msg) {
                    }
                }).build();
        MessageApi.init(NineAppsApplication.getContext(), params);
    }

    @Override
    public void onResponseSuccess(List<AppDetails> data, Object extraDada, boolean cache) {
        if (extraDada instanceof AppRecommendRequest) {

            StatisticsManager.getInstance().reportEvent("10010", "160_5_1_0_{D}".replace("{D}", "2"));
        }
    }

    /**
     * Failures send no event and schedule no retry.
     */
    @Override
    public void onResponseFailure(Exception exception, Object extraDada) {
    }
}
