package com.mobile.indiapp.biz.share.activity;

import android.os.Bundle;

import app.share.ui.ShareFragment;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;

/**
 * Shows ShareFragment, which is handed this activity's launch intent (the image, home url and
 * url list to share).
 */
public class AppSharingActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_folder);
        replaceFragment(R.id.fragment_content, ShareFragment.newInstance(), getIntent());
    }
}
