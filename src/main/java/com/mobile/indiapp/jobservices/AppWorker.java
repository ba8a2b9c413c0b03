package com.mobile.indiapp.jobservices;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mobile.indiapp.service.AppIntentService;

/**
 * The installed-apps scan of AppIntentService, run through WorkManager where background services can't be started.
 */
public class AppWorker extends Worker {

    public AppWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        AppIntentService.scanInstalledApps(getApplicationContext());
        return Result.success();
    }
}
