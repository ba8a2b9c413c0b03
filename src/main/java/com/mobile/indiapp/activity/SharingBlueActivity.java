/*
 * Shows BluetoothShareFragment in the shared screen-folder layout and passes the launching intent
 * to replaceFragment along with it.
 */
package com.mobile.indiapp.activity;

import android.os.Bundle;

import app.fragment.BluetoothShareFragment;

import com.gamefun.apk2v.R;

public class SharingBlueActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_folder);
        replaceFragment(R.id.fragment_content,
                BluetoothShareFragment.newInstance(), getIntent());
    }
}
