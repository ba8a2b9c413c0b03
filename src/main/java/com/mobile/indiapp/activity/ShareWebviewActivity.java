/*
 * Shows WebPageFragment in the shared screen-folder layout and passes the launching intent to
 * replaceFragment.
 */
package com.mobile.indiapp.activity;

import android.os.Bundle;

import app.fragment.WebPageFragment;

import com.gamefun.apk2v.R;

public class ShareWebviewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_folder);

        replaceFragment(R.id.fragment_content,
                WebPageFragment.newInstance(), getIntent());
    }
}
