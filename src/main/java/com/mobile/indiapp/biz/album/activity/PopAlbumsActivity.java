/*
 * Starts the popular albums list, which shows AlbumListFragment in frame_host and passes the
 * launching intent on through replaceFragment.
 */
package com.mobile.indiapp.biz.album.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import album.detail.AlbumListFragment;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.BaseActivity;

/**
 * The popular albums list.
 */
public class PopAlbumsActivity extends BaseActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, PopAlbumsActivity.class);
        // A context that is not an Activity has no task of its own, so the new screen needs
        // NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_host);
        replaceFragment(R.id.frame_host, AlbumListFragment.newInstance(), getIntent());
    }
}
