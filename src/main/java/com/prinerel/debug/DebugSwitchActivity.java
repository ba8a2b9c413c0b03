/*
 * Debug-only screen that inflates a layout and puts the debug fragment in its content container.
 * The static start method launches it from any Context.
 */
package com.prinerel.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.debug.DebugFragment;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;

public class DebugSwitchActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, DebugSwitchActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_switch);
        // Each onCreate gets a new fragment instance from the factory and puts it into the
        // R.id.content container.
        replaceFragment(R.id.content, DebugFragment.FACTORY.create());
    }

}
