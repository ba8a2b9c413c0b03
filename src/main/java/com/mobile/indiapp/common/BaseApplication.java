package com.mobile.indiapp.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.SystemClock;

import androidx.multidex.MultiDex;

import app.browser.PackageManagerWrapper;
import app.core.ContextHolder;
import app.core2.AppContextHolder;
import app.core2.NamedHandler;
import app.message.helper.ProcessState;
import app.util2.LocaleHelper;
import app.util2.LogUtils;
import app.util2.SystemUtils;

import com.bumptech.glide.Glide;
import com.prinerel.pkgpretend.PackageInterceptor;

/**
 * 基础Application，实现@attachBaseContext
 */

public class BaseApplication extends Application {
    public static Handler mainHandler = new NamedHandler("BaseApplicationHandler");

    public static long launchUptime = SystemClock.uptimeMillis(); //进入时间

    public static long appCreateTime;

    public PackageManager wrappedPackageManager = null;
    public Object rawPackageManager = null;

    public static void removeFromMainHandler(Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public final Object getRawPackageManager() {
        if (rawPackageManager != null) {
            return rawPackageManager;
        } else {
            rawPackageManager = super.getPackageManager();
            return rawPackageManager;
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
        ProcessState.initProcess(SystemUtils.getProcessName(base));
        LocaleHelper.initLocale();
    }

    @Override
    public PackageManager getPackageManager() {
        if (wrappedPackageManager == null) {
            wrappedPackageManager = new PackageManagerWrapper((PackageManager)getRawPackageManager(), super.getPackageName());
        }
        if (PackageInterceptor.Companion.getInstance().isCalledFromTarget()) {
            // Return wrapped
            return wrappedPackageManager;
        }
        LogUtils.logVerbose("getPackageManager");
        return (PackageManager)getRawPackageManager();
    }


    @Override
    public String getPackageName() {
        if (PackageInterceptor.Companion.getInstance().isCalledFromTarget()) {
            // Return wrapped result
            return PackageInterceptor.Companion.getInstance().getPackageName();
        }
        LogUtils.logVerbose("getPackageName");
        return "com.gamefun.apk2v";
    }


    @Override
    public void onCreate() {
        appCreateTime = SystemClock.uptimeMillis();
        NineAppsApplication.setStartTime(System.currentTimeMillis());
        super.onCreate();
        AppContextHolder.init(this, false);
        ContextHolder.init(this, false);
        onCommonInit();

        if (ProcessState.isWorkerProcess()) {
            onSubProcessCreate();
        } else if (ProcessState.isMainProcess()) {
            onMainProcessCreate();
        } else if (ProcessState.getProcessName() != null&& ProcessState.getProcessName().contains(":patch")) {
            onPatchProcessCreate();
        }
    }

    public void onCommonInit() {

    }

    public void onSubProcessCreate() {

    }

    public void onMainProcessCreate() {

    }

    public void onPatchProcessCreate(){

    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        if (ProcessState.isMainProcess()) {
            try {
                Glide.get(this).onLowMemory();
            } catch (Exception e) {
                LogUtils.logInfo("Glide", e);
            }
        }
    }

    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (ProcessState.isMainProcess()) {
            try {
                Glide.get(this).onTrimMemory(level);
            } catch (Exception e) {
                LogUtils.logInfo("Glide", e);
            }
        }
    }

    public static void postToMainHandler(Runnable r) {
        mainHandler.post(r);
    }

    public static void postToMainHandlerDelayed(Runnable r, long delayTime) {
        mainHandler.postDelayed(r, delayTime);
    }

    public static void postDelayed(Runnable r, long delayTime) {
        mainHandler.postDelayed(r, delayTime);
    }



}
