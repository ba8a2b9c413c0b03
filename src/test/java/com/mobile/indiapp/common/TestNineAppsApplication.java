package com.mobile.indiapp.common;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.work.impl.WorkManagerImpl;

import app.message.helper.ProcessState;

import network.NetTestSupport;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Application as Robolectric runs it (Robolectric takes "Test" + the manifest's application class of the same
 * package). Android installs a process's content providers before Application.onCreate; Robolectric does not
 * (robolectric#8461), yet the start-up tasks need one of them (WorkManagerInitializer). So the manifest's providers
 * are installed here first. Robolectric has one process: the ":worker" providers run in it too and mark it a worker
 * process, and it stays the main process as well; onCreate then takes the worker path, and the host (AppHost) runs
 * the main process's start-up tasks itself.
 */
public class TestNineAppsApplication extends NineAppsApplication {

    @Override
    public void attachBaseContext(Context base) {
        // a fresh process: flags left by an earlier test of this sandbox go
        ProcessState.workerProcess = false;
        ProcessState.mainProcess = false;
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // a WorkManager made in an earlier test of this sandbox still holds that test's Application
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        boolean main = ProcessState.isMainProcess();
        try {
            PackageInfo info = ((PackageManager) getRawPackageManager())
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                ContentProvider instance = (ContentProvider) Class.forName(provider.name).getDeclaredConstructor().newInstance();
                instance.attachInfo(this, provider);
                ShadowContentResolver.registerProviderInternal(provider.authority.split(";")[0], instance);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ProcessState.mainProcess = main;
        // the hosts point at a stand-in started before this Application (the start), before its start-up tasks read them
        if (NetTestSupport.beforeApp != null) {
            NetTestSupport.beforeApp.pointApp(this);
        }
        super.onCreate();
    }
}
