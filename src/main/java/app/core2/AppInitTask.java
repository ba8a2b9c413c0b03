/*
 * Runs the app's startup steps in a fixed order on the calling thread. Two platform patches run
 * first, then fonts, ad id, host refresh, message monitor, stats listener and download controller
 * setup, then the background app scan, services and broadcast receivers, and last the
 * first-activation timestamp and common parameters. Only four steps are wrapped in try blocks:
 * both patches catch Throwable, ViewConfiguration catches NullPointerException and the scan start
 * catches IllegalArgumentException. An exception from any other step stops the rest of the
 * sequence.
 */
package app.core2;

import android.app.Application;
import android.os.Build;
import android.view.ViewConfiguration;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.net.host.HostConfig;
import app.net.request.StatHelper;
import app.message.MessageMonitor;
import app.update.AutoUpdateManager;
import app.update.DownloadController;
import app.util2.AdIdUtil;
import app.util2.FontReplacer;
import app.util2.HiddenApiBypass;
import app.util2.HttpProxyFixer;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.jobservices.AppWorker;
import com.mobile.indiapp.receiver.ActionReceiver;
import com.mobile.indiapp.receiver.BatteryInfoReceiver;
import com.mobile.indiapp.receiver.PackageChangeReceiver;
import com.mobile.indiapp.receiver.ScreenOffReceiver;
import com.mobile.indiapp.service.AppIntentService;
import com.mobile.indiapp.service.NineAppsService;
import com.mobile.indiapp.service.WorkerService;

public class AppInitTask implements Runnable {
  public Application application;

  public AppInitTask(Application application) {
    this.application = application;
  }

  @Override
  public void run() {
    // Each patch catches Throwable, so even an Error from it is only logged and startup moves on
    // to the next step.
    try {
      HiddenApiBypass.exemptAll();
    } catch (Throwable e) {
      LogUtils.logThrowable("ReflectFixer", e);
    }
    try {
      HttpProxyFixer.fix();
    } catch (Throwable e) {
      LogUtils.logThrowable("HttpProxyFixer", e);
    }
    FontReplacer.applyCustomFont(application);
    AdIdUtil.init();
    HostConfig.refreshHosts();
    MessageMonitor.getInstance().start();
    StatHelper.getInstance().registerListener();
    DownloadController.getInstance().init();
    try {
      // The returned configuration is not used. Only a NullPointerException from this call is
      // caught and logged.
      ViewConfiguration.get(NineAppsApplication.getInstance());
    } catch (NullPointerException e) {
      LogUtils.logVerbose("ViewConfiguration.get(this) method invocation has NullPointerException");
    }
    try {
      // Below Android O the scan is started through AppIntentService. From O on it is queued as a
      // one-time WorkManager request for AppWorker. An IllegalArgumentException from either path
      // is logged under "ScanApp" and startup continues.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        AppIntentService.start(NineAppsApplication.getInstance());
      } else {
        OneTimeWorkRequest appWorkerRequest =
            new OneTimeWorkRequest.Builder(AppWorker.class)
                .build();
        WorkManager.getInstance(application).enqueue(appWorkerRequest);
      }
    } catch (IllegalArgumentException e) {
      LogUtils.logThrowable("ScanApp", e);
    }
    // getInstance creates the DownloadEventHandler singleton, whose constructor registers it as a
    // listener with the download, package, update and channel sources. The returned value is not
    // kept.
    DownloadEventHandler.getInstance();
    NineAppsService.start(NineAppsApplication.getInstance());
    ScreenOffReceiver.register();
    PackageChangeReceiver.register();
    WorkerService.start(NineAppsApplication.getInstance());
    BatteryInfoReceiver.register();
    ActionReceiver.register();
    // The activation time is written only when the stored value is zero or less (a missing key
    // reads as -1). It therefore records the first launch, and later launches leave it unchanged.
    if (PrefsStore.getLongOrMinusOne(NineAppsApplication.getInstance(), "KEY_APP_ACTIVATE_TIME") <= 0) {
      PrefsStore.putLongInAppPrefs(NineAppsApplication.getInstance(), "KEY_APP_ACTIVATE_TIME", System.currentTimeMillis());
    }
    AutoUpdateManager.getInstance();
    CommonParams2.buildParams(NineAppsApplication.getInstance());
  }
}
