/*
 * Hosts the app management page: a new AppManageFragment takes the launch intent's extras as
 * arguments, and backing out of the last tracked activity returns to MainActivity.
 */
package com.mobile.indiapp.activity;

import android.os.Bundle;

import app.fragment.AppManageFragment;

import com.mobile.indiapp.R;

public class AppManageActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_host);
        enableBackToMain();
        replaceFragment(R.id.frame_host, AppManageFragment.newInstance(), getIntent());
    }
}
