/*
 * Shows one category's content. startCategory packs the title, logF, category type and id, and
 * version 1 into the extras, and onCreate passes those extras to CategoryDetailManageFragment as
 * arguments.
 */
package com.mobile.indiapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core2.ActivityTracker;

import com.mobile.indiapp.R;
import com.mobile.indiapp.fragment.CategoryDetailManageFragment;

public class CategoryDetailManageActivity extends BaseActivity {

    /**
     * Always starts in a new task, whatever kind of context is given.
     */
    public static void startCategory(Context context, String title, String logF, String type, String id) {
        final Intent intent = new Intent(context, CategoryDetailManageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("logF", logF);
        bundle.putString("category_type", type);
        bundle.putString("category_id", id);
        bundle.putInt("category_ver", 1);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_host);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            bundle.getInt("category_ver");
        }
        replaceFragmentAllowingStateLoss(R.id.frame_host, CategoryDetailManageFragment.newInstance(), getIntent());
    }

    @Override
    public void onBackPressed() {
        // enableBackToMain is not called here, so this override opens MainActivity itself when,
        // after the default back, this was the last tracked activity.
        super.onBackPressed();
        if(ActivityTracker.getInstance().isLastActivity()){
            MainActivity.start(this);
        }
    }
}
