package com.mobile.indiapp.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.greenrobot.eventbus.EventBus;

import app.core2.AppContextHolder;
import app.core2.AppInitLauncher;
import app.core2.BackgroundInitRunnable;
import app.core2.CommonInitRunnable;
import app.core2.WorkerThread;

/**
 * The application: keeps the process-wide instance, the launch time and the page being shown, and runs the
 * start-up tasks of each process.
 */
public class NineAppsApplication extends BaseApplication {

    public static NineAppsApplication instance;

    public static long startTime;

    public static String currentActivityName;

    public static String currentPageName;

    public static int versionCode = -1;

    @Override
    public void attachBaseContext(Context base) {
        instance = this;
        super.attachBaseContext(base);
    }

    @Override
    public void onCommonInit() {
        new CommonInitRunnable(this).run();
    }

    /**
     * The main process runs the app's start-up task at once and the background one on the worker thread.
     */
    @Override
    public void onMainProcessCreate() {
        new AppInitLauncher(this).run();
        WorkerThread.postTask(new BackgroundInitRunnable(this));
    }

    /**
     * The worker process only listens for pushed messages.
     */
    @Override
    public void onSubProcessCreate() {
        new BackgroundInitRunnable(this).task.initMessageSdk();
    }

    public static NineAppsApplication getInstance() {
        return instance;
    }

    public static NineAppsApplication getApp() {
        return instance;
    }

    public static NineAppsApplication getContext() {
        return instance;
    }

    public static NineAppsApplication getAppContext() {
        return instance;
    }

    public static boolean isDebug() {
        return AppContextHolder.getDebug();
    }

    public static void setStartTime(long time) {
        startTime = time;
    }

    public static long getLaunchTime() {
        return startTime;
    }

    /**
     * The version code of the installed app, read once.
     */
    public static int getVersionCode() {
        if (versionCode < 0) {
            try {
                PackageInfo info = ((PackageManager) instance.getRawPackageManager()).getPackageInfo(instance.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }
        return versionCode;
    }

    public static void setCurrentActivityName(String name) {
        currentActivityName = name;
    }

    public static void setCurrentPageName(String name) {
        currentPageName = name;
    }

    /**
     * The page name of the fragment shown last.
     */
    public static String getCurrentPageName() {
        return currentPageName;
    }

    /**
     * A destroyed activity or fragment leaves the event bus.
     */
    public static void unregister(Object o) {
        if (EventBus.getDefault().isRegistered(o)) {
            EventBus.getDefault().unregister(o);
        }
    }

    public static void onFragmentDestroyed(Object fragment) {
        unregister(fragment);
    }

    /**
     * Frees the image memory cache, as on a low-memory call.
     */
    public static void onOutOfMemory() {
        if (instance != null) {
            instance.onLowMemory();
        }
    }
}
