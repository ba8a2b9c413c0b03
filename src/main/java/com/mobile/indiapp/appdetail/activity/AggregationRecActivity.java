/*
 * Opens a screen hosting an AppTabFragment whose content is chosen by intent extras. Each static
 * starter fills a Bundle with a reqType code, a logF value and, for most, a data_source path plus
 * package or title, then starts the activity in a new task. onCreate inflates the layout and hands
 * the launch intent to replaceFragment together with the fragment. handleIntent turns a URI's
 * query parameters into the same extras that startWithTag writes, before passing the intent on to
 * super.
 */
package com.mobile.indiapp.appdetail.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.detail.tab.AppTabFragment;
import app.net.request.ApiPaths;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.BaseActivity;

public class AggregationRecActivity extends BaseActivity {

    /**
     * Unlike the other starters that carry a package, this one sets no data_source, only a source
     * id with reqType 6.
     */
    public static void startWithSourceId(Context context, int sourceId, String logF) {
        Intent intent = new Intent(context, AggregationRecActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("logF", logF);
        bundle.putInt("key_source_id", sourceId);
        bundle.putInt("reqType", 6);
        intent.putExtras(bundle);
        // Starting an activity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK, so every
        // starter sets it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The narrowest starter: reqType 5 and logF only, with no package, title or data source.
     */
    public static void startWithLogF(Context context, String logF) {
        Intent intent = new Intent(context, AggregationRecActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("logF", logF);
        bundle.putInt("reqType", 5);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * reqType 1 with the smart-tag path is the same combination handleIntent builds from a URI, so
     * both routes reach the fragment with matching extras.
     */
    public static void startWithTag(Context context, String pkg, long tagId, String title, String logF) {
        Intent intent = new Intent(context, AggregationRecActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data_source", ApiPaths.smartTagAppsPath);
        bundle.putString("logF", logF);
        bundle.putString("title", title);
        bundle.putString("packageName", pkg);
        bundle.putLong("tagId", tagId);
        bundle.putInt("reqType", 1);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * reqType 2 pairs the edit-recommend path with an appType string instead of a title.
     */
    public static void startWithAppType(Context context, String pkg, String appType, String logF) {
        Intent intent = new Intent(context, AggregationRecActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data_source", ApiPaths.editRecommendPath);
        bundle.putString("logF", logF);
        bundle.putString("appType", appType);
        bundle.putString("packageName", pkg);
        bundle.putInt("reqType", 2);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * reqType 3 uses the personal-recommend path.
     */
    public static void startWithTitle(Context context, String pkg, String title, String logF) {
        Intent intent = new Intent(context, AggregationRecActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data_source", ApiPaths.personalRecommendPath);
        bundle.putString("logF", logF);
        bundle.putString("packageName", pkg);
        bundle.putString("title", title);
        bundle.putInt("reqType", 3);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startAlsoLike(Context context, String pkg, String logF, String title) {
        Intent intent = new Intent(context, AggregationRecActivity.class);
        Bundle bundle = new Bundle();
        // The path here is a literal string rather than an ApiPaths constant.
        bundle.putString("data_source", "/app.bizAlsoLike");
        bundle.putString("logF", logF);
        bundle.putString("packageName", pkg);
        bundle.putString("title", title);
        bundle.putInt("reqType", 4);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aggregation);
        enableBackToMain();
        AppTabFragment fragment = AppTabFragment.newInstance();
        // The launch intent is passed along, so the extras written by the starters are what the
        // fragment is given.
        replaceFragment(R.id.container, fragment, getIntent());
    }

    @Override
    public void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        // An intent without a data URI keeps its extras as they are and goes straight to super.
        if (uri != null) {
            intent.putExtra("data_source", ApiPaths.smartTagAppsPath);
            intent.putExtra("title", uri.getQueryParameter("title"));
            intent.putExtra("packageName", uri.getQueryParameter("packageName"));

            String tagIdStr = uri.getQueryParameter("tagId");
            // isDigitsOnly rejects signs and other characters, so "tagId=42" stores 42 while
            // "tagId=-5" stores nothing.
            if (null != tagIdStr && TextUtils.isDigitsOnly(tagIdStr)) {
                try {
                    intent.putExtra("tagId", Long.valueOf(tagIdStr));
                } catch (NumberFormatException e) {
                    // An empty or out-of-range value leaves the extra unset.
                }
            }

            // The type is forced to 1 for every URI launch, regardless of what the query holds.
            intent.putExtra("reqType", 1);
            intent.putExtra("logF", uri.getQueryParameter("logF"));
        }
        super.handleIntent(intent);
    }
}
