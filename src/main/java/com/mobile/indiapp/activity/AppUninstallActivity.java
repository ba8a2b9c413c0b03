/*
 * Hosts the uninstall page in the frame_host container, with static helpers that open it plainly
 * or for a result.
 */
package com.mobile.indiapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.fragment.UninstallFragment;

import com.mobile.indiapp.R;

public class AppUninstallActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frame_host);
        replaceFragment(R.id.frame_host, UninstallFragment.newInstance());
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppUninstallActivity.class));
    }

    public static void startForResult(Activity context) {
        // Request code 1111 is what the calling activity's onActivityResult receives for this
        // screen.
        context.startActivityForResult(new Intent(context, AppUninstallActivity.class),1111);
    }
}
