/*
 * Opens one album. start and launch put its id into the album_id extra. onCreate then gives the
 * whole launching intent to replaceFragment together with a new AlbumDetailFragment in frame_host.
 */
package com.mobile.indiapp.biz.album.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import album.detail.AlbumDetailFragment;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.BaseActivity;

/**
 * Shows one album (its "album_id" extra, or the album_id of the link that opened it).
 */
public class AlbumDetailActivity extends BaseActivity {

    public static void start(Context context, int albumId) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("album_id", albumId);
        // A context that is not an Activity has no task to start into, so NEW_TASK is added. From
        // an Activity, the album opens in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Does the same as start.
     */
    public static void launch(Context context, int albumId) {
        start(context, albumId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_host);
        replaceFragment(R.id.frame_host, AlbumDetailFragment.newInstance(), getIntent());
    }
}
