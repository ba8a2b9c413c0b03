/*
 * Hosts the about page by inflating the shared frame_host layout and placing a new AboutFragment
 * in it each time the activity is created.
 */
package com.mobile.indiapp.activity;

import android.os.Bundle;

import app.fragment.AboutFragment;

import com.mobile.indiapp.R;

/**
 * 描 述：关于页面
 */
public class AboutActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_host);
        replaceFragment(R.id.frame_host, AboutFragment.newInstance());
    }
}
