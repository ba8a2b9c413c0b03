/*
 * Hosts SettingsFragment in the settings container; the static start opens it and then logs a
 * statistics event.
 */
package com.mobile.indiapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.fragment.SettingsFragment;
import app.stat2.StatisticsManager;

import com.gamefun.apk2v.R;

public class SettingActivity extends BaseActivity {

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, SettingActivity.class));
        StatisticsManager.getInstance().logEvent("10001", "178_3_2_0_1");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setContentFragment(R.id.settings_container, SettingsFragment.newInstance());
    }
}
