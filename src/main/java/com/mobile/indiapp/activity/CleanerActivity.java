/*
 * Hosts the cleaner page. startWithSource passes an int source under sourceKey, and onCreate hands
 * the intent's extras to CleanerFragment as arguments, with back from the last tracked activity
 * leading to MainActivity.
 */
package com.mobile.indiapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.fragment.CleanerFragment;

import com.mobile.indiapp.R;

public class CleanerActivity extends BaseActivity {



    public static void startWithSource(final Context context, final int source){
        final Intent intent = new Intent(context, CleanerActivity.class);
        // A context that is not an Activity has no task to join, so FLAG_ACTIVITY_NEW_TASK is
        // added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(sourceKey, source);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_host);
        enableBackToMain();
        replaceFragment(R.id.frame_host, CleanerFragment.newInstance(), getIntent());
    }

    /**
     * Extra key and the two source values callers pass to startWithSource.
     */
    public static String sourceKey = "source";
    public static int sourceTypeOne = 1;
    public static int sourceTypeTwo = 2;

}
