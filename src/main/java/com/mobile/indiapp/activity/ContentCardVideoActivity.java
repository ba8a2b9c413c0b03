/*
 * Hosts a single web detail fragment for a content card, built from the launching intent's extras.
 * It forwards new intents, activity results and back presses to that fragment first. When back
 * leaves this as the last tracked activity, it opens the main page.
 */
package com.mobile.indiapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core2.ActivityTracker;
import app.fragment.BaseFragment;
import app.fragment.WebDetailFragment;
import app.util2.SystemUtils;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.ContentCard;

public class ContentCardVideoActivity extends BaseActivity {

    public BaseFragment fragment;

    /**
     * Packs the url, card, card index and title as extras. The source tag "f" is added only when
     * it is non-empty. FLAG_ACTIVITY_NEW_TASK is added only when the context is not an Activity,
     * because Android requires that flag to start an activity from such a context.
     */
    public static void start(Context context, String url, String from, String title, ContentCard card, int index) {
        Intent intent = new Intent();
        intent.setClass(context, ContentCardVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("CONTENT_CARD", card);
        intent.putExtra("CONTENT_CARD_TYPE", index);
        intent.putExtra("title", title);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("f", from);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (fragment != null) {
            fragment.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the fragment before the activity's own handling, and only while
        // SystemUtils reports the fragment alive.
        if (SystemUtils.isFragmentAlive(fragment)) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume back; when it returns true, the activity
        // does nothing more.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        // An IllegalStateException from super.onBackPressed is swallowed, and the last-activity
        // check after it is then skipped.
        try {
            super.onBackPressed();
            // Go to the main page when this is the last activity
            ActivityTracker instance = ActivityTracker.getInstance();
            boolean b = instance.isLastActivity();
            if (b) {
                MainActivity.start(this);
            }
        } catch (IllegalStateException ignored) {

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_container);
        // Portrait only, except on Android 8.0 (API 26)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A new fragment is created on each onCreate; replace rather than add keeps the container
        // holding only one. Its arguments are built from the intent extras that start put in.
        fragment = new WebDetailFragment();
        Bundle args = SystemUtils.getIntentArguments(getIntent());
        fragment.setArguments(args);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container_view, fragment);
        transaction.commit();
    }
}
