/*
 * Starts the ignored-updates list and hosts IgnoredListFragment in frame_host, passing the
 * launching intent on through replaceFragment.
 */
package com.mobile.indiapp.biz.appupdate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.update.ui2.IgnoredListFragment;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.BaseActivity;

/**
 * The list of apps whose updates the user ignored, opened from the update screen's header.
 */
public class AppUpdateIgnoredAppsActivity extends BaseActivity {

    public static void start(Context context) {
        Intent i = new Intent(context, AppUpdateIgnoredAppsActivity.class);
        // setFlags replaces any earlier flags and sets NEW_TASK even when the context is an
        // Activity, whereas the album screens add it only for contexts that are not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_host);
        replaceFragment(R.id.frame_host, IgnoredListFragment.newInstance(), getIntent());
    }
}
