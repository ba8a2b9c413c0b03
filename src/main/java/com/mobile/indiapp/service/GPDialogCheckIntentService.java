package com.mobile.indiapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.stat2.StatisticsManager;

/**
 * Started after an install when the "gp_dialog_check_switch" setting is 1: checks on its own
 * thread that the package named in the "packageName" extra really got installed and reports the
 * outcome for that package.
 */
public class GPDialogCheckIntentService extends IntentService {

    public GPDialogCheckIntentService() {
        super(GPDialogCheckIntentService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String packageName = intent == null ? null : intent.getStringExtra("packageName");
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        boolean installed;
        try {
            installed = getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        StatisticsManager.getInstance().reportEventForPackage("10010",
                installed ? "121_1_1_0_0" : "121_1_2_0_0", packageName);
    }
}
