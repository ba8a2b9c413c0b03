/*
 * Handles taps on home-screen shortcuts and shows no screen of its own. When the intent carries
 * PACKAGE_NAME, onCreate does one of three things: it launches the app if it is installed, it
 * opens the install dialog for the APK at APK_PATH, or, if that file is gone, it sends the user to
 * MainActivity with a toast. When key_short_cut_type is 1 instead, it opens the url extra in a web
 * page, or MainActivity if the url is invalid. The three report methods follow one pattern: they
 * scan DownloadManager2's task map for force-recommended tasks that have the same package and
 * resource type 0, and log a different step code for each outcome.
 */
package com.mobile.indiapp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.core2.WorkerThread;
import app.download.manager.DownloadManager2;
import app.stat.report.DownloadStatReporter;
import app.storage.prefs.PackageUtils;
import app.update.BoundAppManager;
import app.util2.AppInstallHelper;
import app.util2.LogUtils;
import app.util2.UrlUtils;
import app.util2.ToastUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 处理快捷方式的跳转：启动已安装应用、安装已下载的APK或打开网页
 */
public class ShortCutHandlerActivity extends BaseActivity {
    /**
     * 快捷方式点击上报
     */
    public final void reportInstallRecommend(String packageName) {
        // An empty package name cannot match any task, so nothing is reported.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Matching uses each task's package name, not the map key, so every matching task in the
        // map reports once.
        ConcurrentHashMap<String, DownloadTaskInfo> map = DownloadManager2.getInstance().getDownloadTasks();
        if(map == null) {
            return;
        }
        Collection<DownloadTaskInfo> downloadTaskInfoCollection = map.values();
        for (DownloadTaskInfo info : downloadTaskInfoCollection) {
            if(info == null) {
                continue;
            }
            if (info.isForceRecommendApp() && packageName.equals(info.getPackageName())) {
                // Only resource type 0 is reported; tasks of any other type are skipped silently.
                if(info.getResType() == 0) {
                    // 下载APK, 安装成功
                    BoundAppManager.getInstance().reportTaskEvent("10003", "103_2_0_0_0", info); // 安装内推 SCM step 3. 安装成功
                    // A successful install sends two events under the same step code: a bound-app
                    // task event and a click-download stat.
                    DownloadStatReporter.reportClickDownloadWithTask("10003", "103_2_0_0_0", info);
                }
            }
        }

    }

    /**
     * Reports a tap on the shortcut when the target package is already installed. It matches tasks
     * the same way as reportInstallRecommend, but sends only the task event.
     */
    public final void reportRecommendClickInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        ConcurrentHashMap<String, DownloadTaskInfo> map = DownloadManager2.getInstance().getDownloadTasks();
        if(map == null || map.isEmpty()) {
            return;
        }

        Collection<DownloadTaskInfo> downloadTaskInfoCollection = map.values();
        for (DownloadTaskInfo info : downloadTaskInfoCollection) {
            if(info == null) {
                continue;
            }
            if (info.isForceRecommendApp() && packageName.equals(info.getPackageName())) {
                if(info.getResType() == 0) {
                    // 检查到已安装
                    BoundAppManager.getInstance().reportTaskEvent("10003", "103_4_0_0_2", info); // 安装内推 step3. 直接点击
                }
            }
        }
    }

    /**
     * Reports a tap when the app is not installed and the APK at APK_PATH no longer exists. It
     * uses the same task matching as the other report methods.
     */
    public final void reportRecommendClickApkMissing(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        ConcurrentHashMap<String, DownloadTaskInfo> map = DownloadManager2.getInstance().getDownloadTasks();
        if(map == null || map.isEmpty()) {
            return;
        }

        Collection<DownloadTaskInfo> downloadTaskInfoCollection = map.values();
        for (DownloadTaskInfo info : downloadTaskInfoCollection) {
            if(info == null) {
                continue;
            }
            if (info.isForceRecommendApp() && packageName.equals(info.getPackageName())) {
                if(info.getResType() == 0) {
                    //没安装
                    BoundAppManager.getInstance().reportTaskEvent("10003", "103_4_0_0_1", info);  //安装内推 step2. 未安装
                }
            }
        }
    }

    /**
     * A package with no launch entry and an activity that cannot be resolved both end in the
     * open_failure toast instead of a crash.
     */
    public final void launchApp(String pkg) {
        try {
            Intent launcher = getPackageManager().getLaunchIntentForPackage(pkg);
            if (launcher != null) {
                // setFlags replaces the flags the package manager put on the launch intent,
                // leaving only NEW_TASK so the app opens in its own task.
                launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launcher);
            } else {
                ToastUtils.showToast(NineAppsApplication.getContext().getString(R.string.open_failure));
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.logInfo(ShortCutHandlerActivity.class.getSimpleName(), e);
            ToastUtils.showToast(NineAppsApplication.getContext().getString(R.string.open_failure));
        }
    }


    /**
     * Passes isShowToast and appName to MainActivity for it to read, then finishes. SINGLE_TOP
     * reuses a MainActivity already at the top of the stack instead of stacking a new one.
     */
    public final void openMainWithToast(String appName) {
        Intent intent = new Intent();
        intent.putExtra("isShowToast", true);
        intent.putExtra("appName", appName);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        try {
            intent = getIntent();
            // The PACKAGE_NAME branch comes first, so a shortcut that carries both kinds of extras
            // is handled only as an app shortcut.
            if (intent != null && intent.hasExtra("PACKAGE_NAME")) {
                String packageName = intent.getStringExtra("PACKAGE_NAME");
                // Whether the app is installed is checked at tap time, so a shortcut made for a
                // download starts launching the app once it is installed.
                boolean isLauncherInstalled = PackageUtils.hasPackage(this,packageName);
                    if (isLauncherInstalled) {
                        // 如果已安装应用，直接启动
                        reportRecommendClickInstalled(packageName);

                        launchApp(packageName);
                    } else {
                        String apkPath = intent.getStringExtra("APK_PATH");
                        // With no APK_PATH extra, the uninstalled case reports nothing and the
                        // activity simply finishes.
                        if (!TextUtils.isEmpty(apkPath)) {

                             File file = new File(apkPath);
                            // 文件存在，直接弹起安装框
                            if (file.exists()) {
                                AppInstallHelper.installApkFile(this, file);
                                //跟踪安装包
                                AppInstallHelper.trackInstallPackage(packageName);

                                reportInstallRecommend(packageName);

                            } else {
                                // 文件不存在，跳转到首页,且弹起对应toast
                                String appName = intent.getStringExtra("APP_NAME");
                                // A missing APP_NAME is passed on as an empty string rather than
                                // null.
                                openMainWithToast(TextUtils.isEmpty(appName) ? "" : appName);

                                reportRecommendClickApkMissing(packageName);
                            }
                        }
                    }
                // Reached after every PACKAGE_NAME outcome, so the activity closes whichever path
                // was taken.
                finish();
            }
            else if (intent != null && intent.hasExtra("key_short_cut_type") && intent.getIntExtra("key_short_cut_type", -1) == 1) {
                final String url = intent.getStringExtra("url");
                final String title =intent.getStringExtra("title");
                // The url check, the launch of the next screen and finish() all run inside the
                // posted task, so this activity stays open until the worker runs it.
                WorkerThread.postTask(new Runnable() {
                    @Override
                    public void run() {
                        if(!UrlUtils.isValidUrl(url)){
                            MainActivity.start(ShortCutHandlerActivity.this);
                        }else {
                            CommonWebViewActivity.startUrlWithSource(ShortCutHandlerActivity.this, url, null, title);
                        }
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while reading extras or dispatching is printed and swallowed, so a
            // malformed shortcut intent does not crash the app.
            e.printStackTrace();
        }
    }
}
