/*
 * Hosts SpecialsFragment in the shared container layout, handing the launching intent to
 * replaceFragment together with the new fragment.
 */
package com.mobile.indiapp.activity;

import android.os.Bundle;

import app.specials.ui.SpecialsFragment;

import com.gamefun.apk2v.R;

/**
 * 精品专题专门跳转的Activity
 * Activity页面存在的唯一意义：直接跳转到精品专题的Fragment
 */
public class SpecialsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contain_container);
        replaceFragment(R.id.layout_contain_container, SpecialsFragment.newInstance(), getIntent());
    }
}
