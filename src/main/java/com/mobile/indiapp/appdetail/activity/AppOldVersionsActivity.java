/*
 * Starts and hosts the old-versions page. start puts the AppDetails into the intent, and onCreate
 * puts the fragment into the content container together with that intent.
 */
package com.mobile.indiapp.appdetail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.detail.tab.AppVersionsFragment;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.bean.AppDetails;

/**
 * Lists an app's earlier versions (AppVersionsFragment, handed the app as "intent_app").
 */
public class AppOldVersionsActivity extends BaseActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK is added for non-Activity contexts, which cannot start an activity
     * inside an existing task.
     */
    public static void start(Context context, AppDetails details) {
        Intent intent = new Intent(context, AppOldVersionsActivity.class);
        intent.putExtra("intent_app", details);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_folder);
        replaceFragment(R.id.fragment_content, AppVersionsFragment.newInstance(), getIntent());
    }
}
