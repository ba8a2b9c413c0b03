/*
 * Runs the common startup sequence outside the ":patch" process. The QueuedWork hook and
 * CrashUploader come first. Then follow logging, activation, network, reporting, remote config,
 * login, the ad SDK and URL fetching. Last come the monitor, the ActivityTracker lifecycle
 * registration and the network change receiver.
 */
package app.core2;

import android.app.Application;

import app.ads.AdSdkInitializer;
import app.login2.LoginHandler;
import app.message.helper.ProcessState;
import app.monitor.ipc.MonitorManager;
import app.sdk.setup.ActivationHelper;
import app.sdk.setup.LogInitializer;
import app.sdk.setup.NetworkInitializer;
import app.sdk.setup.RemoteConfig;
import app.sdk.setup.ReportInitializer;
import app.sp.hook.QueuedWorkHook;
import app.util2.LogUtils;

import app.base.core.service.locator.ServiceLocator;

import com.prinerel.respository.ConfigUrlResposirityKt;
import com.prinerel.util.CrashUploader;
import com.ixnobex.feature.ad.remote.config.publish.AdInterstitialController;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.receiver.NetworkChangeReceiver;

public class CommonInitTask implements Runnable {

    public Application application;

    public CommonInitTask(Application application) {
        this.application = application;
    }

    public final void initConfigUrl() {
        ConfigUrlResposirityKt.fetchUrls();
    }

    public final void initAdSdk() {
        // Any Throwable from ad SDK setup is logged and swallowed, so initConfigUrl still runs
        // afterwards.
        try {
            AdInterstitialController.INSTANCE.setDebug(false);
            // Reads the activation time after initModules has already called
            // ActivationHelper.activate.
            AdInterstitialController.INSTANCE.setInstallTime(ActivationHelper.getActivationTime());
            AdSdkInitializer.init(application);
        } catch (Throwable e) {
            LogUtils.logInfo("CommonInitInnerTask", e);
        }
    }

    public final void initModules() {
        LogInitializer.initLogger();

        // Runs before run registers ActivityTracker, whose first onActivityCreated calls
        // ActivationHelper.deactivate, so activation always precedes that call.
        ActivationHelper.activate();

        NetworkInitializer.initNetConfig();

        ReportInitializer.initReportConfig();

        RemoteConfig.initRemoteConfig();

        ServiceLocator.get(LoginHandler.class).initialize(NineAppsApplication.getContext(), false);

        initAdSdk();
        initConfigUrl();
    }

    @Override
    public void run() {
        // Skip initialization in the ":patch" process
        if (ProcessState.getProcessName() != null && ProcessState.getProcessName().contains(":patch")) {
            return;
        }
        // A failure to install the hook is logged and startup continues.
        try {
            QueuedWorkHook.INSTANCE.installCallbackHook();
        } catch (Throwable e) {
            LogUtils.logInfo("CommonInitInnerTask", e);
        }
        CrashUploader.INSTANCE.install();

        initModules();

        MonitorManager.getInstance().init(application);

        final ActivityTracker callbacks = ActivityTracker.getInstance();
        application.registerActivityLifecycleCallbacks(callbacks);

        NetworkChangeReceiver.register(application);
    }
}
