/*
 * Hosts a category's app list: the launch extras become CategoryAppListFragment's arguments, and
 * backing out of the last tracked activity opens MainActivity.
 */
package com.mobile.indiapp.activity;

import android.os.Bundle;

import app.fragment.CategoryAppListFragment;

import com.mobile.indiapp.R;

public class CategoryDetailsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_host);
        enableBackToMain();
        replaceFragment(R.id.frame_host, CategoryAppListFragment.newInstance(), getIntent());
    }
}
