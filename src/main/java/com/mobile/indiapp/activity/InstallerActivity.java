/*
 * Hosts the APK install fragment in the shared container and hands it the launching intent.
 */
package com.mobile.indiapp.activity;

import android.content.Intent;
import android.os.Bundle;

import app.fragment.ApkInstallFragment;

import com.mobile.indiapp.R;

/**
 * APK安装页面
 */
public class InstallerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_container);
        enableBackToMain();
        Intent intent = getIntent();
        // A null intent finishes the activity before any fragment is added, since the fragment is
        // given this intent.
        if (intent == null) {
            finish();
            return;
        }
        replaceFragment(R.id.fragment_container_view, ApkInstallFragment.newInstance(), intent);
    }

}
